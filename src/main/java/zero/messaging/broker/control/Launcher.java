package zero.messaging.broker.control;

import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.BrokerFactory;
import com.ibm.micro.admin.Communications;
import com.ibm.micro.admin.Listener;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.MQTTLocalListener;
import com.ibm.micro.admin.MQTTTCPListenerDefinition;
import com.ibm.micro.admin.MQTTTLSListenerDefinition;
import com.ibm.micro.admin.PersistenceDefinition;
import com.ibm.micro.admin.Trace;
import com.ibm.micro.admin.bridge.Bridge;
import com.ibm.micro.admin.transmissionControl.ConnectionPolicyDefinition;
import com.ibm.micro.admin.transmissionControl.TransmissionControl;
import com.ibm.micro.eventlog.LogManager;
import com.ibm.mqttdirect.security.access.ClientAccessControllerFactory;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.core.context.GlobalContext;
import zero.core.events.EventEngine;
import zero.core.logging.LogHelper;
import zero.core.security.JAASConfig;
import zero.core.security.util.XOREncoder;
import zero.messaging.broker.security.user.authorisation.AccessControllerImpl;
import zero.network.internal.ssl.JSSEProvider;
import zero.network.internal.ssl.JSSEProviderFactory;
import zero.network.internal.ssl.provider.IBMJSSE2Provider;
import zero.network.internal.ssl.provider.SunJSSEProvider;

/**
 * Configures, starts and quiesces the local messaging broker.
 */
public class Launcher {

	/**
	 * The name of the class
	 */
	private static final String CLASS_NAME = Launcher.class.getCanonicalName();

	/**
	 * The logger
	 */
	private static Logger _logger = Logger.getLogger(CLASS_NAME, "zero.messaging.broker.messages");

	/**
	 * The IBM trust manager
	 */
	public static final String IBM_TRUST_MANAGER = "IbmX509";

	/**
	 * The Sun trust manager name
	 */
	public static final String SUN_TRUST_MANAGER = "SunX509";

	/**
	 * The default ibm cypher suites 
	 */
	private static String defaultIBMCipherSuites = "SSL_RSA_WITH_AES_128_CBC_SHA;SSL_RSA_WITH_3DES_EDE_CBC_SHA";

	/**
	 * The default TLS protocol 
	 */
	private static String defaultTLSProtocol = "TLS";

	/**
	 * The default config value for forcing a new message store
	 */
	private static final boolean defaultforceNew = false;

	/**
	 * The default maximum message size
	 */
	private static final int defaultMaximumMessageSize = 512;

	/**
	 * The default maximum object store size
	 */
	private static final long defaultMaxObjectStoreSize = Long.MAX_VALUE;

	/**
	 * The default minimum object store size
	 */
	private static final long defaultMinObjectStoreSize = 3000;

	/**
	 * The persistence type
	 */
	private static final int defaultPersistenceLevel = 2;

	/**
	 * The trace level
	 */
	private static final byte defaultTraceLevel = 1;

	/**
	 * The transaction log size
	 */
	private static final long defaultTransactionLogSize = 20000;

	/**
	 * The default maximum queue depth
	 */
	private static final int defaultMaxQueueDepth = 32768;

	/**
	 * Default value whether or not to use queue expiry
	 */
	private static final boolean defaultQueueExpiry = false;

	/**
	 * the default bridge retry duration
	 */
	private static final int defaultRetryDuration = 0;

	/**
	 * the default bridge retry interval
	 */
	private static final int defaultRetryInterval = 30;

	/**
	 * The min quiesce timeout; the time to wait for existing connections to disconnect when the server is stopping
	 */
	private static final int minQuiesceTimeout = 3000;

	/**
	 * Source of randomness for the generated admin credentials
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * The local broker definition
	 */
	private static LocalBroker localBroker;
	
	/**
	 * Used to determine if startBroker has completed configuration of the broker
	 */
	private static boolean haveCompletedBrokerConfig = false;
	
	/**
	 * Get the broker's name
	 */
	private static String getBrokerName() {
		// A null default makes a missing name fail canBrokerBeStarted.
		return getStringGlobalContextValue("/config/messaging/broker/name", null);
	}

	/**
	 * Get the broker's port number
	 */
	private static int getPortNumber() {
		// The default of 0 makes a missing port fail canBrokerBeStarted.
		return getIntGlobalContextValue("/config/messaging/broker/port", 0);
	}

	/**
	 * Check if this server is using a secure broker i.e. TLS
	 */
	public static boolean isSecure() {
		// Secure mode depends only on whether the sslconfig key exists. It is re-read at several
		// points in startBroker, so all of them see the same answer only while config does not
		// change during startup.
		return GlobalContext.zcontains("/config/messaging/broker/sslconfig");
	}

	/**
	 * Check if all the mandatory configuration is present
	 */
	private static boolean canBrokerBeStarted() {

		int port = getPortNumber();
		String name = getBrokerName();

		// An absent port yields 0 from getPortNumber and fails here. A non-numeric port throws
		// before reaching this check.
		if (port <= 0) {
			LogHelper.log(_logger, Level.WARNING, CLASS_NAME, "canBrokerBeStarted", "CWPZA5180", new Object[] { "/config/messaging/broker/port" });
			return false;
		}

		if (name == null) {
			LogHelper.log(_logger, Level.SEVERE, CLASS_NAME, "canBrokerBeStarted", "CWPZA5181", new Object[] { "/config/messaging/broker/name" });
			return false;
		}

		LogHelper.log(_logger, Level.INFO, CLASS_NAME, "canBrokerBeStarted", "CWPZA5182", new Object[] { name, "" + port });
		return true;
	}

	/**
	 * Invoked when the container is fully loaded
	 */
	public void onStartDaemon() {

		if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "onStartDaemon", "ENTRY this:{0}", this);
		}

		// Does nothing if a broker is already running; failures are logged inside startBroker
		// rather than thrown.
		startBroker();

		if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "onStartDaemon", "EXIT this:{0}", this);
		}
	}

	/**
	 * Called when the container is about to close
	 */
	public void onStop() {

		if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "onStop", "ENTRY this:{0}", this);
		}

		// localBroker is null after this call, even if stopping failed.
		quiesceBroker();

		if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "onStop", "EXIT this:{0}", this);
		}
	}

	/**
	 * Starts up a broker. This method is synchronised, do not hold a lock on anything if you invoke this method or you risk deadlock.
	 */
	private static synchronized void startBroker() {

		try {

			if (_logger.isLoggable(Level.FINER)) {
				LogHelper.log(_logger, Level.FINER, CLASS_NAME, "startBroker", "ENTRY localBroker:{0}", new Object[] { localBroker });
			}

			// A call while a broker is already running does nothing. A stopped or never created
			// broker is (re)configured from scratch.
			if (localBroker == null || localBroker.isRunning() == false) {
				
			boolean canStartBroker = canBrokerBeStarted();
			if (canStartBroker) {
				haveCompletedBrokerConfig = false;

				// Route the broker's event log messages to our logger
				LogManager lm = LogManager.getInstance();
				lm.serviceRegistered(new ZeroLogDestination());
				
				String brokerName = getBrokerName();

				// Create the BrokerDefinition and set the various values used to configure the broker.
				BrokerFactory factory = BrokerFactory.INSTANCE;
				boolean brokerExists = factory.exists(brokerName);
				if (_logger.isLoggable(Level.FINEST)) {
					LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "brokerName:{0} brokerExists:{1}", new Object[] { brokerName, brokerExists });
				}
				
				boolean deleteMessageStore = getBooleanGlobalContextValue("/config/messaging/broker/destroyCurrentMessageStore", defaultforceNew);
				// The store is destroyed only when it exists and the flag is set. brokerExists is
				// then cleared so the create branch below builds a new one.
				if (brokerExists && deleteMessageStore) {
					LogHelper.log(_logger, Level.WARNING, CLASS_NAME, "onStartDaemon", "CWPZA5183", new Object[] { "/config/messaging/broker/destroyCurrentMessageStore" });
					factory.delete(brokerName);
					brokerExists = false;
				}
				
				// config object that we will use when creating the broker
				BrokerDefinition model = factory.createBrokerDefinition(brokerName);

				// Auto generate a random admin user name / password
				model.setAdminUser(getRandomName(16));
				// Fresh random credentials are generated on every start and are not kept anywhere
				// in this class.
				model.setAdminPassword(getRandomName(16));
				
				// A relative directory named messageStore is used when no path is configured.
				model.setDataDirectory(getStringGlobalContextValue("/config/messaging/broker/messageStore", "messageStore"));
				model.setMaximumMessageSize(getIntGlobalContextValue("/config/messaging/broker/maxMessageSize", defaultMaximumMessageSize));

				// Sets some of the queueing parameters
				model.getQueuingDefinition().setMaximumDepthDefault(getIntGlobalContextValue("/config/messaging/broker/maxQueueDepth", defaultMaxQueueDepth));
				model.getQueuingDefinition().setQueueExpiryEnabled(getBooleanGlobalContextValue("/config/messaging/broker/queueExpiry", defaultQueueExpiry));

				// Sets the desired persistence level
				PersistenceDefinition pd = model.getPersistenceDefinition();
				pd.setPersistenceType(getIntGlobalContextValue("/config/messaging/broker/persistence", defaultPersistenceLevel));
				pd.setMaxObjectStoreSize(getLongGlobalContextValue("/config/messaging/broker/maxObjectStoreSize", defaultMaxObjectStoreSize));
				pd.setMinObjectStoreSize(getLongGlobalContextValue("/config/messaging/broker/minObjectStoreSize", defaultMinObjectStoreSize));
				pd.setLogSize(getLongGlobalContextValue("/config/messaging/broker/transactionLogSize", defaultTransactionLogSize));
				model.setPersistenceDefinition(pd);

				// With an existing broker, the model built above is used only for the mismatch
				// warnings; it is never passed to getByName. Changed config values do not reach an
				// existing store unless destroyCurrentMessageStore is set, and the generated admin
				// credentials are unused here.
				if (brokerExists) {
					
					// broker already exists, configure service to use it
					localBroker = factory.getByName(brokerName);
					if (_logger.isLoggable(Level.FINEST)) {
						LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "found localBroker:{0}", new Object[] { localBroker });
					}

					// warn where the existing broker's definition differs from the properties specified in global context
					BrokerDefinition actual = localBroker.getDefinition();
					warnIfBrokerConfigMismatch("/config/messaging/broker/maxMessageSize", model.getMaximumMessageSize(), actual.getMaximumMessageSize());
					warnIfBrokerConfigMismatch("/config/messaging/broker/maxQueueDepth", model.getQueuingDefinition().getMaximumDepthDefault(), actual.getQueuingDefinition().getMaximumDepthDefault());
					warnIfBrokerConfigMismatch("/config/messaging/broker/persistence", model.getPersistenceDefinition().getPersistenceType(), actual.getPersistenceDefinition().getPersistenceType());
					warnIfBrokerConfigMismatch("/config/messaging/broker/maxObjectStoreSize", model.getPersistenceDefinition().getMaxObjectStoreSize(), actual.getPersistenceDefinition().getMaxObjectStoreSize());
					warnIfBrokerConfigMismatch("/config/messaging/broker/minObjectStoreSize", model.getPersistenceDefinition().getMinObjectStoreSize(), actual.getPersistenceDefinition().getMinObjectStoreSize());
					warnIfBrokerConfigMismatch("/config/messaging/broker/transactionLogSize", model.getPersistenceDefinition().getMaxLogSize(), actual.getPersistenceDefinition().getMaxLogSize());
					warnIfBrokerConfigMismatch("/config/messaging/broker/queueExpiry", model.getQueuingDefinition().isQueueExpiryEnabled(), actual.getQueuingDefinition().isQueueExpiryEnabled());

				} else {

					// broker does not exist, create it
					LogHelper.log(_logger, Level.INFO, CLASS_NAME, "onStartDaemon", "CWPZA5184", new Object[] { brokerName });

					// create the local broker
					if (isSecure()) {
						
						if (_logger.isLoggable(Level.FINEST)) {
							LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "creating secure broker");
						}
						
						// Port number
						model.setTLSPort(getPortNumber());

						// The keystore to use for storing server certificates
						model.setTLSKeystore(getStringGlobalContextValue("/config/messaging/broker/sslconfig#keyStore", ""));

						// The type of the keystore to use and store in the broker model
						model.setTLSKeystoreType(getStringGlobalContextValue("/config/messaging/broker/sslconfig#keyStoreType", ""));
						
						// The keystore password
						String pwd = XOREncoder.decode(getStringGlobalContextValue("/config/messaging/broker/sslconfig#keyStorePassword", ""));
						// The same decoded value is used for both the keystore and the key
						// password, so the key entry must share the keystore's password.
						model.setTLSKeystorePassword(pwd);

						// The key password
						model.setTLSKeyPassword(pwd);

						// Set the protocol
						model.setTLSProtocol(defaultTLSProtocol);
						// Stays empty unless the IBM provider is detected, so only that provider
						// gets default cipher suites when sslconfig#cypherSuites is absent.
						String defaultSuites = "";
						
						// Set the trust manager
						JSSEProvider provider = JSSEProviderFactory.getInstance();
						if (provider instanceof SunJSSEProvider) {
					        model.setTLSTrustManagerAlgorithm(SUN_TRUST_MANAGER);
						} else if (provider instanceof IBMJSSE2Provider) {
					        model.setTLSTrustManagerAlgorithm(IBM_TRUST_MANAGER);
					        defaultSuites = defaultIBMCipherSuites;
						} else { 
							// need a sensible default here, use SUN
					        model.setTLSTrustManagerAlgorithm(SUN_TRUST_MANAGER); 
						}
						
						// CypherSuites
						model.setTLSCipherSuites(getStringGlobalContextValue("/config/messaging/broker/sslconfig#cypherSuites", defaultSuites));
						
						// client certificates are not required
						model.setTLSRequireClientCertificate(false);

						model.setTLSProtocol(defaultTLSProtocol);

						// Create the local, secure broker
						localBroker = factory.createSecureBroker(model, "");

					} else {
						if (_logger.isLoggable(Level.FINEST)) {
							LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "creating broker");
						}
						model.setPort(getPortNumber());
            			// Plain TCP broker on the configured port; no TLS settings are applied.
            			localBroker = factory.create(model);
					}
					
					if (_logger.isLoggable(Level.FINEST)) {
						LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "created localBroker:{0}", new Object[] { localBroker });
					}
				}

				if (_logger.isLoggable(Level.FINE)) {
					LogHelper.log(_logger, Level.FINE, CLASS_NAME, "startBroker", "maxMessageSize:{0} maxQueueDepth:{1} persistence:{2} minObjectStoreSize:{3} maxObjectStoreSize:{4} transactionLogSize:{5}",
													new Object[] { localBroker.getDefinition().getMaximumMessageSize(),
																   localBroker.getDefinition().getQueuingDefinition().getMaximumDepthDefault(),
																   localBroker.getDefinition().getPersistenceDefinition().getPersistenceType(),
																   localBroker.getDefinition().getPersistenceDefinition().getMinObjectStoreSize(),
																   localBroker.getDefinition().getPersistenceDefinition().getMaxObjectStoreSize(),
																   localBroker.getDefinition().getPersistenceDefinition().getMaxLogSize() });
				}

				// log the broker name and its data directory
				LogHelper.log(_logger, Level.INFO, CLASS_NAME, "onStartDaemon", "CWPZA5186", new Object[] { brokerName, localBroker.getDefinition().getDataDirectory() });

				// initialise JAAS for a secure broker
				if( isSecure() )
					JAASConfig.initialize();

				// register our access controller
				ClientAccessControllerFactory.setClientAccessControllerClass(AccessControllerImpl.class.getName());

				if (_logger.isLoggable(Level.FINEST)) {
					LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "starting broker");
				}

				// Start the localBroker
				localBroker.start();
								
				// remove all non-local listeners
				boolean haveRemoveListeners = false;
				try {
				Communications c = localBroker.getCommunications();
				Listener[] listeners = c.getListeners();
				// Every listener except MQTTLocalListener instances is removed after start. The
				// only network listener left is then the one added below, which carries the
				// quiesce timeout.
				for(int i = 0; i < listeners.length; i++){
					boolean local = listeners[i] instanceof MQTTLocalListener;
					if(!local){
						listeners[i].remove();
					} 
				}
				haveRemoveListeners = true;
	    		} finally {
	    			// Runs whether the listener loop finished or threw. If it threw, the broker is
	    			// already started but may still have its other listeners, so it is stopped
	    			// with stop(false), not the quiescing stop(true) used in quiesceBroker. The
	    			// exception still reaches the outer catch, and haveCompletedBrokerConfig stays
	    			// false.
	    			if( !haveRemoveListeners) {
	    				// broker has been started but removing the listeners failed, so stop the broker
	    				localBroker.stop(false);
	    			}	    		
				}

				// set the quiesce timeout on the listener port to a minimum of minQuiesceTimeout
				int quiesceTimeout = Math.max(getIntGlobalContextValue("/config/messaging/broker/quiesceTimeout", minQuiesceTimeout), minQuiesceTimeout);

				// add our own secure listener using our client provided keystore
				if (isSecure()) {
					if (_logger.isLoggable(Level.FINEST)) {
						LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "configuring secure listener");
					}

					Communications c = localBroker.getCommunications();
					// The TLS listener is bound to the same configured port as the broker
					// definition.
					MQTTTLSListenerDefinition secListener = c.createMQTTTLSListenerDefinition(getPortNumber());

				    // The keystore to use for storing server certificates
					secListener.setTLSKeystore(getStringGlobalContextValue("/config/messaging/broker/sslconfig#keyStore", ""));

					// The type of the keystore to use and store in the broker model
					secListener.setTLSKeystoreType(getStringGlobalContextValue("/config/messaging/broker/sslconfig#keyStoreType", ""));

					// The keystore password
					String pwd = XOREncoder.decode(getStringGlobalContextValue("/config/messaging/broker/sslconfig#keyStorePassword", ""));
					secListener.setTLSKeystorePassword(pwd);

					// The key password
					secListener.setTLSKeyPassword(pwd);
					
					// Set the protocol
					secListener.setTLSProtocol(defaultTLSProtocol);
					// Same provider rules as the broker definition above; the two blocks must be
					// kept in step.
					String defaultSuites = "";
					
					// Set the trust manager
					JSSEProvider provider = JSSEProviderFactory.getInstance();
					if (provider instanceof SunJSSEProvider) {
						secListener.setTLSTrustManagerAlgorithm(SUN_TRUST_MANAGER);
					} else if (provider instanceof IBMJSSE2Provider) {
						secListener.setTLSTrustManagerAlgorithm(IBM_TRUST_MANAGER);
						defaultSuites = defaultIBMCipherSuites;
					} else { 
						// need a sensible default here, use SUN
						secListener.setTLSTrustManagerAlgorithm(SUN_TRUST_MANAGER); 
					}

					// CypherSuites
					secListener.setTLSCipherSuites(getStringGlobalContextValue("/config/messaging/broker/sslconfig#cypherSuites", defaultSuites));

					// client certificates are not required
					secListener.setTLSRequireClientCertificate(false);

					// set the quiesce timeout
					secListener.setQuiesceTimeout(quiesceTimeout);

					// add to broker
					c.addTLSListener(secListener);
					
				} else {
					if (_logger.isLoggable(Level.FINEST)) {
						LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "startBroker", "configuring listener");
					}

            		// set the quiesce timeout
            		Communications c = localBroker.getCommunications();
                	MQTTTCPListenerDefinition ourListener = c.createMQTTTCPListenerDefinition(getPortNumber());
                	// Gives the plain listener the same minimum quiesce timeout as the TLS one.
                	ourListener.setQuiesceTimeout(quiesceTimeout);
                	c.addTCPListener(ourListener);
				}

				// set up our connection policy for bridge connections: always retry bridge connections
				Bridge bridge = localBroker.getBridge();
				TransmissionControl transmissionControl = bridge.createTransmissionControl();
				ConnectionPolicyDefinition policy = transmissionControl.createAlwaysConnectedConnectionPolicyDefinition();
				int retryDuration = getIntGlobalContextValue("/config/messaging/broker/bridgeRetryDuration", defaultRetryDuration);
				// Zero or negative durations, including the default of 0, are always replaced by
				// -2. Positive values pass through unchanged.
				policy.setConnectionRetryDuration((retryDuration <= 0 ? -2 : retryDuration));
				int retryInterval = getIntGlobalContextValue("/config/messaging/broker/bridgeRetryInterval", defaultRetryInterval);
				// The interval is used as configured, with no lower bound.
				policy.setConnectionRetryInterval(retryInterval);

				if (_logger.isLoggable(Level.FINE)) {
					LogHelper.log(_logger, Level.FINE, CLASS_NAME, "startBroker", "retryDuration:{0} retryInterval:{1}", new Object[] { policy.getConnectionRetryDuration(), policy.getConnectionRetryInterval() });
				}
				transmissionControl.setConnectionPolicy(policy);

				// set the trace level from config
				Trace trace = localBroker.getTrace();
				trace.setTraceLevel(getByteGlobalContextValue("/config/messaging/broker/trace", defaultTraceLevel));
				// Set only after listeners, bridge policy and trace are all configured, so a
				// broker that starts but fails later is never reported as running.
				haveCompletedBrokerConfig = true;
			
				try{
		    		// Fired only after configuration completed. A failing listener is logged at
		    		// FINE and does not undo the startup.
		    		EventEngine.fire("messagingStart", null);
		    	} catch (Exception e) {
		    		LogHelper.log(_logger, Level.FINE, CLASS_NAME, "startBroker", "e:{0}", new Object[] { e }, e);
		    	}
			}
			}
		} catch (AdminException e) {
			// Admin and runtime failures are logged and swallowed, so startup of the container
			// continues. A NumberFormatException from any malformed config value also ends up in
			// the RuntimeException catch below, aborting broker startup.
			LogHelper.log(_logger, Level.SEVERE, CLASS_NAME, "startBroker", "CWPZA5185", new Object[] { e }, e);
		} catch (RuntimeException e) {
			LogHelper.log(_logger, Level.SEVERE, CLASS_NAME, "startBroker", "CWPZA5185", new Object[] { e }, e);
		}

		if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "startBroker", "EXIT localBroker:{0}", new Object[] { localBroker });
		}
	}

	/**
	 * Quiesce the broker. Stop listeners from accepting new connections and wait for existing ones to close.
	 * This method is synchronised, do not hold a lock on anything if you invoke this method or you risk deadlock.
	 */
	private static synchronized void quiesceBroker() {
		
		if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "quiesceBroker", "ENTRY localBroker:{0}", new Object[] { localBroker });
		}

		if (localBroker != null) {
			try {
				LogHelper.log(_logger, Level.INFO, CLASS_NAME, "quiesceBroker", "CWPZA5188", new Object[] { localBroker.getName() });
				// stop(true) quiesces, letting existing connections drain up to each listener's
				// quiesce timeout.
				localBroker.stop(true);
			} catch (AdminException e) {
			    LogHelper.log(_logger, Level.SEVERE, CLASS_NAME, "quiesceBroker", "CWPZA5189", new Object[] { e }, e);
			}
			// Cleared even when stop failed, so the next startBroker looks the broker up or
			// creates it again.
			localBroker = null;
		}

		if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "quiesceBroker", "EXIT localBroker:{0}", new Object[] { localBroker });
		}

		return;
	}

	/**
	 * Warn if the model and actual broker values don't match
	 */
	private static void warnIfBrokerConfigMismatch(String key, Object model, Object actual) {
		// Values arrive boxed and are compared with equals, so both sides must have the same type.
		// An Integer 512 and a Long 512 would count as a mismatch.
		if (!model.equals(actual)) {
			LogHelper.log(_logger, Level.WARNING, CLASS_NAME, "warnIfBrokerConfigMismatch", "CWPZA5187", new Object[] { key, model, actual });
		}
	}

	/**
	 * Creates the random name
	 */
	private static String getRandomName(int length) {
		// 62 symbols drawn independently, so a 16-character name has 62^16 possible values.
		final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String result = "";
		for (int i = 0; i < length; i++) {
			int index = random.nextInt(chars.length());
			result += chars.charAt(index);
		}
		return result;
	}

	
	/**
	 * Gets the local broker
	 */
	public synchronized static LocalBroker getLocalBroker(){
		// Null before the first successful start and after quiesceBroker.
		return localBroker;
	}

	/**
	 * Determines if the local broker that we have been given is running (only useful after it has been configured with secure or not secure) 
	 */
	public synchronized static boolean isLocalBrokerRunning() {
		if(localBroker == null){ 
			return false;
		}
		try {
			// Running alone is not enough. A broker that started but failed configuration, for
			// example during listener removal, reports false.
			return localBroker.isRunning() && haveCompletedBrokerConfig;
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.FINE, CLASS_NAME, "isBrokerRunning", "e:{0}", new Object[] { e }, e);
			return false;
		}
	}
	
	/**
	 * Get the required string value from global context, using the given default if no value is in global context for that key
	 */
	public static String getStringGlobalContextValue(String gcKey, String defaultValue) {
		// get value from global context, use the given default is the entry is not present
		Object value = GlobalContext.zget(gcKey, null);
		// Any non-null stored object is turned into its toString form; only a missing entry yields
		// the default.
		return (value == null ? defaultValue : value.toString());
	}

	/**
	 * Get the required boolean value from global context, using the given default if no value is in global context for that key
	 */
	public static boolean getBooleanGlobalContextValue(String gcKey, boolean defaultValue) {
		String value = getStringGlobalContextValue(gcKey, null);
		// Only "true", in any case, gives true. "yes" or "1" give false rather than the default.
		return (value == null ? defaultValue : Boolean.parseBoolean(value));
	}
	
	/**
	 * Get the required byte value from global context, using the given default if no value is in global context for that key
	 */
	public static byte getByteGlobalContextValue(String gcKey, byte defaultValue) {
		String value = getStringGlobalContextValue(gcKey, null);
		// Throws NumberFormatException for non-numeric text or values outside -128..127, such as
		// "200".
		return (value == null ? defaultValue : Byte.parseByte(value));
	}
	
	/**
	 * Get the required int value from global context, using the given default if no value is in global context for that key
	 */
	public static int getIntGlobalContextValue(String gcKey, int defaultValue) {
		String value = getStringGlobalContextValue(gcKey, null);
		// Throws NumberFormatException for non-numeric text or values outside the int range.
		return (value == null ? defaultValue : Integer.parseInt(value));
	}

	/**
	 * Get the required long value from global context, using the given default if no value is in global context for that key
	 */
	public static long getLongGlobalContextValue(String gcKey, long defaultValue) {
		String value = getStringGlobalContextValue(gcKey, null);
		// Throws NumberFormatException for non-numeric text or values outside the long range.
		return (value == null ? defaultValue : Long.parseLong(value));
	}

}
