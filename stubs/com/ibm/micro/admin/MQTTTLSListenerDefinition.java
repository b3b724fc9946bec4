/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The configuration of a TLS listener.
 */
public class MQTTTLSListenerDefinition extends MQTTTCPListenerDefinition {

	/**
	 * The keystore file, its type and password
	 */
	private String keystore = "", keystoreType = "", keystorePassword = "";

	/**
	 * The key password, protocol, trust manager algorithm and cipher suites
	 */
	private String keyPassword, protocol, trustManagerAlgorithm, cipherSuites;

	/**
	 * Whether clients must present a certificate
	 */
	private boolean requireClientCertificate;

	/**
	 * Creates the definition of a listener on the port
	 */
	MQTTTLSListenerDefinition(int port) {
		super(port);
	}

	/**
	 * Sets the keystore file
	 */
	public void setTLSKeystore(String keystore) {
		this.keystore = keystore;
	}

	/**
	 * Sets the keystore type; empty for the default type
	 */
	public void setTLSKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}

	/**
	 * Sets the keystore password
	 */
	public void setTLSKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	/**
	 * Sets the key password
	 */
	public void setTLSKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	/**
	 * Sets the TLS protocol
	 */
	public void setTLSProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Sets the trust manager algorithm
	 */
	public void setTLSTrustManagerAlgorithm(String trustManagerAlgorithm) {
		this.trustManagerAlgorithm = trustManagerAlgorithm;
	}

	/**
	 * Sets the cipher suites
	 */
	public void setTLSCipherSuites(String cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	/**
	 * Sets whether clients must present a certificate
	 */
	public void setTLSRequireClientCertificate(boolean requireClientCertificate) {
		this.requireClientCertificate = requireClientCertificate;
	}

	/**
	 * Opens the keystore, so that a wrong file, type or password shows
	 */
	void openKeystore() throws AdminException {
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore.getInstance(keystoreType.isEmpty() ? KeyStore.getDefaultType() : keystoreType).load(in, keystorePassword.toCharArray());
		} catch (IOException | GeneralSecurityException e) {
			throw new AdminException("The keystore " + keystore + " cannot be opened: " + e, e);
		}
	}
}
