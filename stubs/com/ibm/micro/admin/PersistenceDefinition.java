/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * The persistence configuration of a broker.
 */
public class PersistenceDefinition {

	/**
	 * The persistence level
	 */
	private int persistenceType;

	/**
	 * The object store's bounds and the transaction log's size
	 */
	private long maxObjectStoreSize, minObjectStoreSize, logSize;

	/**
	 * Gets the persistence level
	 */
	public int getPersistenceType() {
		return persistenceType;
	}

	/**
	 * Sets the persistence level
	 */
	public void setPersistenceType(int persistenceType) {
		this.persistenceType = persistenceType;
	}

	/**
	 * Gets the object store's maximum size
	 */
	public long getMaxObjectStoreSize() {
		return maxObjectStoreSize;
	}

	/**
	 * Sets the object store's maximum size
	 */
	public void setMaxObjectStoreSize(long maxObjectStoreSize) {
		this.maxObjectStoreSize = maxObjectStoreSize;
	}

	/**
	 * Gets the object store's minimum size
	 */
	public long getMinObjectStoreSize() {
		return minObjectStoreSize;
	}

	/**
	 * Sets the object store's minimum size
	 */
	public void setMinObjectStoreSize(long minObjectStoreSize) {
		this.minObjectStoreSize = minObjectStoreSize;
	}

	/**
	 * Gets the transaction log's size
	 */
	public long getMaxLogSize() {
		return logSize;
	}

	/**
	 * Sets the transaction log's size
	 */
	public void setLogSize(long logSize) {
		this.logSize = logSize;
	}
}
