/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * The configuration of a broker.
 */
public class BrokerDefinition {

	/**
	 * The broker's name
	 */
	private final String name;

	/**
	 * The generated administrator's name and password
	 */
	private String adminUser, adminPassword;

	/**
	 * Where the broker keeps its messages
	 */
	private String dataDirectory;

	/**
	 * The largest message accepted
	 */
	private int maximumMessageSize;

	/**
	 * The TCP port
	 */
	private int port;

	/**
	 * The queuing configuration
	 */
	private final QueuingDefinition queuingDefinition = new QueuingDefinition();

	/**
	 * The persistence configuration
	 */
	private PersistenceDefinition persistenceDefinition = new PersistenceDefinition();

	/**
	 * The TLS listener configuration of a secure broker
	 */
	final MQTTTLSListenerDefinition tls = new MQTTTLSListenerDefinition(0);

	/**
	 * Creates the definition of the named broker
	 */
	BrokerDefinition(String name) {
		this.name = name;
	}

	/**
	 * Gets the broker's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the administrator's name
	 */
	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}

	/**
	 * Sets the administrator's password
	 */
	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	/**
	 * Gets where the broker keeps its messages
	 */
	public String getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * Sets where the broker keeps its messages
	 */
	public void setDataDirectory(String dataDirectory) {
		this.dataDirectory = dataDirectory;
	}

	/**
	 * Gets the largest message accepted
	 */
	public int getMaximumMessageSize() {
		return maximumMessageSize;
	}

	/**
	 * Sets the largest message accepted
	 */
	public void setMaximumMessageSize(int maximumMessageSize) {
		this.maximumMessageSize = maximumMessageSize;
	}

	/**
	 * Gets the TCP port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets the TCP port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Gets the queuing configuration
	 */
	public QueuingDefinition getQueuingDefinition() {
		return queuingDefinition;
	}

	/**
	 * Gets the persistence configuration
	 */
	public PersistenceDefinition getPersistenceDefinition() {
		return persistenceDefinition;
	}

	/**
	 * Sets the persistence configuration
	 */
	public void setPersistenceDefinition(PersistenceDefinition persistenceDefinition) {
		this.persistenceDefinition = persistenceDefinition;
	}

	/**
	 * Sets the TLS port
	 */
	public void setTLSPort(int port) {
		tls.port = port;
	}

	/**
	 * Sets the keystore file
	 */
	public void setTLSKeystore(String keystore) {
		tls.setTLSKeystore(keystore);
	}

	/**
	 * Sets the keystore type
	 */
	public void setTLSKeystoreType(String keystoreType) {
		tls.setTLSKeystoreType(keystoreType);
	}

	/**
	 * Sets the keystore password
	 */
	public void setTLSKeystorePassword(String password) {
		tls.setTLSKeystorePassword(password);
	}

	/**
	 * Sets the key password
	 */
	public void setTLSKeyPassword(String password) {
		tls.setTLSKeyPassword(password);
	}

	/**
	 * Sets the TLS protocol
	 */
	public void setTLSProtocol(String protocol) {
		tls.setTLSProtocol(protocol);
	}

	/**
	 * Sets the trust manager algorithm
	 */
	public void setTLSTrustManagerAlgorithm(String algorithm) {
		tls.setTLSTrustManagerAlgorithm(algorithm);
	}

	/**
	 * Sets the cipher suites
	 */
	public void setTLSCipherSuites(String cipherSuites) {
		tls.setTLSCipherSuites(cipherSuites);
	}

	/**
	 * Sets whether clients must present a certificate
	 */
	public void setTLSRequireClientCertificate(boolean required) {
		tls.setTLSRequireClientCertificate(required);
	}
}
