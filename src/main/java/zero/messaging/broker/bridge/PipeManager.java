/*
 * Reconciles the local broker's bridge pipes with the store-and-forward queues on its messaging
 * engine. startFlows creates a fresh instance that collects matching dynamic queues into a map of
 * pipe name to flow name to name, the shopping list. Existing pipes whose names start with the
 * pipe prefix are then compared with that list: pipes no longer wanted are stopped and deleted,
 * pipes with different flows are deleted for recreation, and matching pipes are dropped from the
 * list. What is left is built as new pipes, and the managed pipes are started. stopFlows only
 * stops managed pipes and keeps their definitions. Both static entry points are synchronized on
 * the class, so two runs never interleave, and all instance state lasts for one run only.
 */
package zero.messaging.broker.bridge;

import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.Queue;
import com.ibm.micro.admin.ResourceNotFoundException;
import com.ibm.micro.admin.bridge.Bridge;
import com.ibm.micro.admin.bridge.DestinationDefinition;
import com.ibm.micro.admin.bridge.FlowDefinition;
import com.ibm.micro.admin.bridge.JNDIConnectionDefinition;
import com.ibm.micro.admin.bridge.Pipe;
import com.ibm.micro.admin.bridge.PipeDefinition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.core.connection.ConnectionException;
import zero.core.logging.LogHelper;
import zero.messaging.broker.control.Launcher;
import zero.messaging.connection.config.MessagingConfigManager;
import zero.messaging.connection.config.StoreAndForwardName;

public class PipeManager {

	private static String CLASS_NAME = PipeManager.class.getCanonicalName();

	private static Logger _logger = Logger.getLogger(CLASS_NAME, "zero.messaging.broker.messages");

	public static final String MESSAGES_CLASS_NAME = "zero.messaging.broker.messages";

	/**
	 * Every pipe definition gets its own JNDI connection definition, and each one is created under
	 * this same fixed name.
	 */
	private static final String JNDICONN = "JNDICONN";
	/**
	 * Set as the URL of each connection definition, with PipeContextFactory as its initial context
	 * class.
	 */
	private static final String JNDI_URL = "http://localhost/";

	/**
	 * The two flow prefixes keep queue and topic flows apart within one pipe, so a resource
	 * "orders" gives "Qorders" as a queue and "Torders" as a topic.
	 */
	protected static final String QUEUE_FLOW_NAME_PREFIX = "Q";
	protected static final String TOPIC_FLOW_NAME_PREFIX = "T";

	/**
	 * Marks the pipes this class manages; checkCurrentPipes, startAllPipes and doStopFlows skip
	 * any pipe name that does not start with it.
	 */
	protected static final String PIPE_NAME_PREFIX = "P";
	
	/**
	 * Derived only from the broker name, so all names for one broker share one pipe; broker "B1"
	 * maps to "PB1". Different broker names give different pipe names.
	 */
	protected static String getPipeName (StoreAndForwardName name) {
		return PIPE_NAME_PREFIX + shortName(name.getBrokerName());
	}

	/**
	 * The TOPIC type takes the "T" prefix and every other type takes "Q", so a TOPIC resource
	 * "prices" becomes "Tprices".
	 */
	protected static String getFlowName (StoreAndForwardName name) {
		return (
						(name.getResourceType() == StoreAndForwardName.Type.TOPIC) ?
								TOPIC_FLOW_NAME_PREFIX :
								QUEUE_FLOW_NAME_PREFIX
				) + shortName(name.getResourceName());
	}

	/**
	 * Returns the name unchanged and throws IllegalArgumentException if it is longer than
	 * MessagingConfigManager.MAX_NAME_LENGTH. The callers here do not catch this unchecked
	 * exception, so it passes up through them.
	 */
	private static String shortName(final String name) {
		if(name.length()>MessagingConfigManager.MAX_NAME_LENGTH) {
			throw new IllegalArgumentException("shortName: " + name);
		}

		return name;
	}

	/**
	 * A PipeException from any step is logged as SEVERE and swallowed, so the caller gets no
	 * failure signal. Steps finished before the failure, such as pipe deletions, are not undone.
	 */
	public static synchronized void startFlows () {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "startFlows", "ENTRY");
        }

        try {
			// The constructor throws PipeException if the bridge cannot be reached, and the catch
			// below handles that case too.
			final PipeManager pipeManager = new PipeManager();

			pipeManager.doStartFlows();
		} catch (PipeException e) {
			LogHelper.log(_logger, Level.SEVERE, CLASS_NAME, "startFlows", "CWPZA5103", e.toString(), e);
		}

		if(_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, CLASS_NAME, "startFlows", "EXIT");
		}
	}

	/**
	 * Pipes are stopped but not deleted, so their definitions stay and a later startFlows can
	 * reuse or restart them.
	 */
	public static synchronized void stopFlows () {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "stopFlows", "ENTRY");
        }

        try {
			final PipeManager pipeManager = new PipeManager();

			pipeManager.doStopFlows();
		} catch (PipeException e) {
			LogHelper.log(_logger, Level.SEVERE, CLASS_NAME, "stopFlows", "CWPZA5113", e.toString(), e);
		}

		if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "stopFlows", "EXIT");
        }
	}


	/**
	 * Pipe name mapped to flow name mapped to the name each flow carries. buildShoppingList fills
	 * it, checkCurrentPipes prunes it, and createPipesAndFlows builds a pipe from each remaining
	 * entry. Every inner map holds at least one flow, because an inner map is only added just
	 * before a flow is put in it.
	 */
	private Map<String, Map<String, StoreAndForwardName>> shoppingList = new HashMap<String, Map<String, StoreAndForwardName>> ();

	/**
	 * Unwanted pipes that stopPipe could not delete. startAllPipes skips these, so they stay
	 * stopped.
	 */
	private Set<String> undeletedUnwantedPipes = new HashSet<String> ();

	private LocalBroker localBroker;
	private Bridge bridge;


	/**
	 * Resolves the local broker and its bridge once, and every later bridge call on this instance
	 * uses them.
	 */
	protected PipeManager () throws PipeException {
		try {
			localBroker = Launcher.getLocalBroker();
			bridge = localBroker.getBridge();
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "PipeManager", "CWPZA5104",
          new Object[] {e} ,e);

			throw new PipeException ("Unexpected exception addressing bridge for local broker: " + e, e);
		}

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "PipeManager",
            		"this:{0} localBroker:{1} bridge:{2}", new Object[] {this, localBroker, bridge});
        }
	}

	/**
	 * Scans the bridge's pipe names for an exact match before fetching, and returns null when no
	 * pipe has that name.
	 */
	protected Pipe getPipe (String pipeName) throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "getPipe",
            		"ENTRY this:{0} pipeName:{1}", new Object[] {this, pipeName});
        }

		Pipe result = null;

		try {
			// First check if a pipe with the given name already exists:
			for (String p: bridge.getPipeNames()) {
				if (pipeName.equals(p)) {
					result = bridge.getPipe(pipeName);
					break;
				}
			}
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "getPipe", "CWPZA5105",
          new Object[] {pipeName, pipeName, e} ,e);
			
			throw new PipeException ("Unexpected exception addressing pipe " + pipeName, e);
		}

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "getPipe",
            		"EXIT this:{0} result:{1}", new Object[] {this, result});
        }

		return result;
	}

	/**
	 * Only the broker name of the argument is used. The pipe name, the connection factory key and
	 * the sync queue key all come from it, and the two keys are formatted with a null resource
	 * name.
	 */
	protected PipeDefinition createPipeDefinition (StoreAndForwardName name) throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "createPipeDefinition",
            		"ENTRY this:{0} name:{1}", new Object[] {this, name});
        }

		PipeDefinition pipeDefinition;
		final String pipeName = getPipeName(name);

		try {
			JNDIConnectionDefinition connectionDefinition = bridge.createJNDIConnectionDefinition(JNDICONN);
			connectionDefinition.setInitialContext(PipeContextFactory.class.getName());
			connectionDefinition.setURL(JNDI_URL);
		
			connectionDefinition.setConnectionFactoryKey(
					StoreAndForwardName.toString (name.getBrokerName(), null, StoreAndForwardName.Type.CONNECTION_FACTORY)
			);

			connectionDefinition.setSyncQKey(
					StoreAndForwardName.toString (name.getBrokerName(), null, StoreAndForwardName.Type.SYNC_QUEUE)
			);

			// The connection is attached after the pipe definition is created. A failure at any
			// step becomes a PipeException, and no definition is returned.
			pipeDefinition = bridge.createPipeDefinition(pipeName);

			pipeDefinition.setConnection(connectionDefinition);
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "createPipeDefinition", "CWPZA5106",
          new Object[] {pipeName, name, e} ,e);

			throw new PipeException ("Unexpected exception defining pipe " + pipeName + " for " + name, e);
		}

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "createPipeDefinition",
            		"EXIT this:{0} pipeDefinition:{1}", new Object[] {this, pipeDefinition});
        }

		return pipeDefinition;
	}
	
	/**
	 * A missing flow is reported by ResourceNotFoundException and gives false. Any other
	 * AdminException is logged and rethrown as PipeException, so the result is never a guess.
	 */
	protected boolean checkFlowExists (PipeDefinition pipeDefinition, String flowName, StoreAndForwardName name) throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "checkFlowExists",
            		"ENTRY this:{0} pipeDefinition:{1} flowName:{2} name:{3}",
            		new Object[] {this, pipeDefinition, flowName, name});
        }

		boolean flowExists;

		try {
			FlowDefinition flowDefinition = pipeDefinition.getOutboundFlow(flowName);
	        if(_logger.isLoggable(Level.FINEST)) {
	            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "checkFlowExists", "this:{0} found flowDefinition:{1}", new Object[] {this, flowDefinition});
	        }
	        flowExists = true;
		} catch (ResourceNotFoundException e) {
			flowExists = false;
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "checkFlowExists", "CWPZA5107",
          new Object[] {flowName, name, e} ,e);

			throw new PipeException ("Unexpected exception addressing flow " + flowName + " for " + name, e);
		}

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "checkFlowExists",
            		"EXIT this:{0} pipeDefinition:{1} flowName:{2} flowExists:{3}",
            		new Object[] {this, pipeDefinition, flowName, flowExists});
        }

		return flowExists;
	}
	
	/**
	 * Builds one flow whose single source is the local queue and whose JNDI target has the same
	 * name, then adds it to the given pipe definition as an outbound flow. The flow is not added
	 * to the bridge directly.
	 */
	protected void addFlowToPipeDefinition (PipeDefinition pipeDefinition, String flowName, String localQueueName, StoreAndForwardName name) throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "addFlowToPipeDefinition",
            		"ENTRY this:{0} pipeDefinition:{1} flowName:{2} localQueueName:{3} name:{4}",
            		new Object[] {this, pipeDefinition, flowName, localQueueName, name});
        }

		try {
			FlowDefinition flowDefinition = bridge.createFlowDefinition(flowName);

			flowDefinition.setSources(new DestinationDefinition[] { bridge.createQueueDefinition(localQueueName) });
   		flowDefinition.setTarget(bridge.createJNDIDefinition(localQueueName));
      // The QoS value is fixed for every flow built here.
      flowDefinition.setQos(2);

	        if(_logger.isLoggable(Level.FINEST)) {
	            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "addFlowToPipeDefinition",
	            		"this:{0} new flowDefinition:{1}", new Object[] {this, flowDefinition});
	        }

	        pipeDefinition.addOutboundFlow(flowDefinition);
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "addFlowToPipeDefinition", "CWPZA5108",
          new Object[] {flowName, name, e} ,e);

			throw new PipeException ("Unexpected exception defining flow " + flowName + " for " + name, e);
		}

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "addFlowToPipeDefinition",
            		"EXIT this:{0}", new Object[] {this});
        }
	}
	
	/**
	 * Registers the definition with the bridge but does not start the pipe; startAllPipes starts
	 * it later in the same run. The log entries name this method "createPipe".
	 */
	protected void  addPipe (PipeDefinition pipeDefinition, StoreAndForwardName name) throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "createPipe",
            		"ENTRY this:{0} pipeDefinition:{1} name:{2}",
            		new Object[] {this, pipeDefinition, name});
        }

        String pipeName = pipeDefinition.getName();

		try {
			bridge.addPipe(pipeDefinition);
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "createPipe", "CWPZA5110",
          new Object[] {pipeName, name, e} ,e);

			throw new PipeException ("Unexpected exception creating new pipe " + pipeName, e);
		}

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "createPipe",
            		"EXIT this:{0} pipeDefinition:{1} name:{2}",
            		new Object[] {this, pipeDefinition, name});
        }
	}

	/**
	 * Returns false only when deletion was asked for and failed; that failure is logged at FINE
	 * and not thrown. A failure while stopping does throw, and then deletion is not tried. With
	 * tryToDeletePipe false, the result is always true.
	 */
	protected boolean stopPipe (Pipe pipe, String pipeName, boolean tryToDeletePipe) throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "stopPipe",
            		"ENTRY this:{0} pipe:{1} pipeName:{2} tryToDeletePipe:{3}",
            		new Object[] {this, pipe, pipeName, tryToDeletePipe});
        }

		try {
			if (pipe.isRunning()) {
				pipe.stop();
			}
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "stopPipe", "CWPZA5109",
          new Object[] {pipeName, pipeName, e} ,e);

			throw new PipeException ("Unexpected exception stopping pipe " + pipeName, e);
		}

		boolean success;
		
		if (tryToDeletePipe) {
			try {
				bridge.deletePipe(pipeName);
				success = true;
			} catch (AdminException e) {
	            if(_logger.isLoggable(Level.FINE)) {
	                LogHelper.log(_logger, Level.FINE, CLASS_NAME, "stopPipe",
	                		"this:{0} pipe:{1} pipeName:{2} e3:{3}",
	                		new Object[] {this, pipe, pipeName, e} ,e);
	            }

	    		success = false;
			}
		} else {
			success = true;
		}


        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "stopPipe",
            		"EXIT this:{0} pipeName:{1} success:{2}",
            		new Object[] {this, pipeName, success});
        }

        return success;
	}

	/**
	 * A queue is skipped if its name does not parse. Otherwise its flow is wanted unless its
	 * broker's connection config says the pipe state is not NORMAL. If two queues give the same
	 * pipe and flow names, the later one replaces the earlier. For example, a queue-type name for
	 * broker "B1" with resource "a" and a topic-type name for "B1" with "b" give {"PB1": {"Qa":
	 * ..., "Tb": ...}}.
	 */
	protected void buildShoppingList() throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "buildShoppingList",
            		"ENTRY this:{0} shoppingList:{1}",
            		new Object[] {this, shoppingList});
        }

        Queue[] queues;
		try {
			queues = localBroker.getMessagingEngine().getDynamicQueues();
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "buildShoppingList", "CWPZA5111",
          new Object[] {e} ,e);

			throw new PipeException ("Unexpected exception getting dynamic queues. Exception: " + e.toString(), e);
		}

		for (Queue queue: queues) {
			StoreAndForwardName name = null;
			
			try {
				// parse throws IllegalArgumentException for names that are not store-and-forward
				// names. name then stays null and the queue is ignored below.
				name = StoreAndForwardName.parse(queue.getName());
			} catch (IllegalArgumentException e) {
				;
			}

	        if(_logger.isLoggable(Level.FINEST)) {
	            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "buildShoppingList",
	            		"this:{0} name:{1}", new Object[] {this, name});
	        }

			if (name == null) {
		        if(_logger.isLoggable(Level.FINER)) {
		            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "buildShoppingList",
		            		"this:{0} ignore queue.getName():{1}", new Object[] {this, queue.getName()});
		        }
			}
			else {
				boolean wantFlow = true;
				
				// If we fail to get the connection config, assume transmission is required
				// If the pipe state is not NORMAL, no flow is created for this queue
				if(wantFlow) {
					try {
						MessagingConfigManager.MessagingConnectionConfig config =
							MessagingConfigManager.getConnectionConfigManager().
									getConnectionConfig(name.getBrokerName(), true)
						;

						// If getConnectionConfig throws ConnectionException, this line is skipped
						// and wantFlow stays true, so the flow is still wanted.
						wantFlow = (config.getPipeState() == MessagingConfigManager.BridgeState.NORMAL);
					} catch (ConnectionException e) {
						;
					}
				}

				if (wantFlow) {
					String pipe = getPipeName (name);
					String flow = getFlowName (name);

					// Creates the inner map the first time a broker's pipe name is seen, and
					// reuses it after that.
					Map<String, StoreAndForwardName> flows = shoppingList.get(pipe);
					if (flows == null) {
						flows = new HashMap<String, StoreAndForwardName> ();
						shoppingList.put(pipe, flows);
					}

					flows.put(flow, name);
				}				
			}
		}


        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "buildShoppingList",
            		"EXIT this:{0} shoppingList:{1}",
            		new Object[] {this, shoppingList});
        }
	}

	/**
	 * Returns how many managed pipes already matched the shopping list and were left alone;
	 * doStartFlows ignores this count. When it returns, the shopping list holds only the pipes
	 * that still need to be created.
	 */
	protected int checkCurrentPipes () throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "checkCurrentPipes",
            		"ENTRY this:{0}",
            		new Object[] {this});
        }

      String[] pipes;

		try {
			pipes = bridge.getPipeNames();
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "checkCurrentPipes", "CWPZA5111",
          new Object[] {e} ,e);

			throw new PipeException ("Unexpected exception getting pipe names. Exception: " + e.toString(), e);
		}

		int numberOfUnmodifiedPipes = 0;

		for (String pipeName: pipes) {
			// Pipes without the prefix are never stopped, deleted or compared.
			if (pipeName.startsWith(PIPE_NAME_PREFIX)) {
				Pipe pipe = getPipe(pipeName);

				Map<String, StoreAndForwardName> desiredFlows = shoppingList.get(pipeName);

		        if(_logger.isLoggable(Level.FINEST)) {
		            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "checkCurrentPipes",
		            		"this:{0} pipeName:{1} desiredFlows:{2}", new Object[] {this, pipeName, desiredFlows});
		        }

		        if (desiredFlows == null) {
					// The pipe is absent from the shopping list, so no flow wants it, and it is
					// stopped and deleted.
					boolean unwantedPipeDeleted = stopPipe(pipe, pipeName, true);
					
			        if(_logger.isLoggable(Level.FINEST)) {
			            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "checkCurrentPipes",
			            		"this:{0} pipeName:{1} unwantedPipeDeleted:{2}",
			            		new Object[] {this, pipeName, unwantedPipeDeleted});
			        }

			        /* An unwanted pipe that could not be deleted stays stopped */
			        if (!unwantedPipeDeleted) {
			        	undeletedUnwantedPipes.add(pipeName);
			        }
				} else {
					/* Check if there is any difference between the current or desired flow lists. */

					PipeDefinition pipeDefinition = pipe.getDefinition();

					boolean modificationRequired = false;

					/* Check all desired flows against existing flows.
					 */
					for (Map.Entry<String, StoreAndForwardName> flow :  desiredFlows.entrySet()) {
						// Because of the short-circuit, checkFlowExists is no longer called once
						// one desired flow is found missing.
						modificationRequired = modificationRequired || !checkFlowExists(pipeDefinition, flow.getKey(), flow.getValue());
					}

					/* Check all existing flows against desired flows.
					 */
					if (!modificationRequired) {
						// The reverse check finds flows the pipe has but the list no longer wants.
						// It only runs if every desired flow already exists, and a failure to read
						// the flow names counts as needing modification.
						try {
							for (String flow : pipeDefinition.getOutboundFlowNames()) {
								modificationRequired = modificationRequired || !desiredFlows.containsKey(flow);
							}
						} catch (AdminException e) {
			                LogHelper.log(_logger, Level.FINE, CLASS_NAME, "checkCurrentPipes",
			                		"this:{0} e:{1}", new Object[] {this, e} ,e);
							modificationRequired = true;
						}								
					}

			        if(_logger.isLoggable(Level.FINEST)) {
			            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "checkCurrentPipes",
			            		"this:{0} pipeName:{1} modificationRequired:{2}",
			            		new Object[] {this, pipeName, modificationRequired});
			        }
				
		            if (modificationRequired) {
						/* When comparing the current pipe's flows with the shopping list we found some
						 * difference - completely remove the existing pipe, create a new one with the same name
						 * and add all the desired flows to that new pipe.
						 */
						boolean pipeNeedingModificationDeleted = stopPipe(pipe, pipeName, true);
						
				        if(_logger.isLoggable(Level.FINEST)) {
				            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "checkCurrentPipes",
				            		"this:{0} pipeName:{1} pipeNeedingModificationDeleted:{2}",
				            		new Object[] {this, pipeName, pipeNeedingModificationDeleted});
				        }
            	
						/* If pipe deletion has failed don't try to create this pipe again
            */
						if (!pipeNeedingModificationDeleted) {
							// Dropping the entry keeps createPipesAndFlows from adding a pipe
							// whose name is still in use. The pipe is not put in
							// undeletedUnwantedPipes, so startAllPipes starts it again with its
							// existing flows.
							shoppingList.remove(pipeName);
						}
					}
		            else {
						// Removing the matching entry keeps an unchanged pipe from being
						// recreated.
						shoppingList.remove(pipeName);
						numberOfUnmodifiedPipes++;
		            }
				}
			}
		}

		if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "checkCurrentPipes",
            		"EXIT this:{0} shoppingList:{1} numberOfUnmodifiedPipes:{2}",
            		new Object[] {this, shoppingList, numberOfUnmodifiedPipes});
        }

		return numberOfUnmodifiedPipes;
	}

	/**
	 * Each entry left in the shopping list becomes a new pipe holding all of its flows. A
	 * PipeException stops the loop, so later pipes are not created and doStartFlows does not reach
	 * startAllPipes.
	 */
	protected void createPipesAndFlows () throws PipeException {
		if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "createPipesAndFlows",
            		"ENTRY this:{0} shoppingList:{1}",
            		new Object[] {this, shoppingList});
        }

		for (Map.Entry<String, Map<String, StoreAndForwardName>> desiredPipe: shoppingList.entrySet()) {
			String pipeName = desiredPipe.getKey();
			Map<String, StoreAndForwardName> desiredFlows = desiredPipe.getValue();

	      if(_logger.isLoggable(Level.FINEST)) {
	         LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "createPipesAndFlows",
	            "this:{0} pipeName:{1} desiredFlows:{2}", new Object[] {this, pipeName, desiredFlows});
	      }

			// Any entry's name will do for the connection, because all names in one entry share
			// the broker name their pipe name was built from. The inner map is never empty, so
			// next() always finds an entry.
			StoreAndForwardName firstName = desiredFlows.entrySet().iterator().next().getValue();
			PipeDefinition pipeDefinition = createPipeDefinition(firstName);

			for (Map.Entry<String, StoreAndForwardName> desiredFlow: desiredFlows.entrySet()) {
				String flowName = desiredFlow.getKey();
				StoreAndForwardName name = desiredFlow.getValue();
				// The flow's source queue and its JNDI target are both named by the string form of
				// the parsed name.
				String localQueueName = name.toString();

		      if(_logger.isLoggable(Level.FINEST)) {
		         LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "createPipesAndFlows",
		            "this:{0} pipeName:{1} flowName:{2}", new Object[] {this, pipeName, flowName});
		      }
		      
				addFlowToPipeDefinition(pipeDefinition, flowName, localQueueName, name);
			}

	        if(_logger.isLoggable(Level.FINEST)) {
	            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "createPipesAndFlows",
	            		"this:{0} pipeName:{1} pipeDefinition:{2}",
	            		new Object[] {this, pipeName, pipeDefinition});
	        }
	        
			// The pipe is added only after all its flows are in the definition, so it is
			// registered with its complete flow list.
			addPipe(pipeDefinition, firstName);
		}


        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "createPipesAndFlows",
            		"EXIT this:{0}", new Object[] {this});
        }
	}

	/**
	 * Starts every managed pipe that is not already running, except the ones recorded as undeleted
	 * unwanted pipes. A failure on one pipe is logged, and the loop goes on to the next.
	 */
	private void startAllPipes () throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "startAllPipes",
            		"ENTRY this:{0}", new Object[] {this});
        }

        String[] pipeNames;

        try {
			pipeNames = bridge.getPipeNames();
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "startAllPipes", "CWPZA5111",
          new Object[] {e} ,e);

			throw new PipeException ("Unexpected exception starting flows. Exception: " + e.toString(), e);
		}

		if (pipeNames != null) {
			for (String pipeName : pipeNames) {
				// This covers pipes created in this run, unchanged pipes, and pipes stopped during
				// this run whose deletion failed. Stopped pipes on that last path are not recorded
				// in undeletedUnwantedPipes, so they are started again here.
				if (pipeName.startsWith(PIPE_NAME_PREFIX) && !undeletedUnwantedPipes.contains(pipeName)) {
					Pipe pipe;
		
					try {
						pipe = bridge.getPipe(pipeName);
		
						if (!pipe.isRunning()) {
							pipe.start();
						}					
					} catch (AdminException e) {
						LogHelper.log(_logger, Level.SEVERE,
                  CLASS_NAME, "startAllPipes", "CWPZA5110",
                  new Object[] {pipeName, pipeName, e} ,e);
					}
				}
			}
		}
		
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "startAllPipes",
            		"EXIT this:{0}", new Object[] {this});
        }
	}

	/**
	 * The order is required. The list must exist before checkCurrentPipes prunes it. Pruning and
	 * deletion must come before creation, so that unchanged pipes are not recreated and deleted
	 * names are free. Creation comes before startAllPipes, so the new pipes get started too.
	 */
	private void doStartFlows() throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "doStartFlows", "ENTRY this:{0}", this);
        }

		buildShoppingList();

		checkCurrentPipes();

		createPipesAndFlows();

		startAllPipes();

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "doStartFlows", "EXIT this:{0}", this);
        }
	}

	/**
	 * Stops every managed pipe without deleting it. A PipeException on one pipe is logged and the
	 * loop goes on, but a failure to list the pipe names ends the call with a PipeException.
	 */
	private void doStopFlows() throws PipeException {
        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "doStopFlows", "ENTRY this:{0}", this);
        }

		try {
			for (String pipeName : bridge.getPipeNames()) {
				if (pipeName.startsWith(PIPE_NAME_PREFIX)) {
					try {
                        Pipe pipe = getPipe(pipeName);

                        if(_logger.isLoggable(Level.FINEST)) {
                            LogHelper.log(_logger, Level.FINEST, CLASS_NAME, "doStopFlows",
                            		"this:{0} pipeName:{1} pipe:{2}", new Object[] {this, pipeName, pipe});
                        }

                        // Passing false keeps each pipe's definition on the bridge, so the next
                        // startFlows compares against it instead of rebuilding it.
                        stopPipe(pipe, pipeName, false);
                    } catch (PipeException e) {
                        LogHelper.log(_logger, Level.SEVERE,
	          							CLASS_NAME, "doStopFlows", "CWPZA5115",
	          							new Object[] {pipeName, e} ,e);
                    }
				}
			}
		} catch (AdminException e) {
			LogHelper.log(_logger, Level.SEVERE,
          CLASS_NAME, "doStopFlows", "CWPZA5114",
          new Object[] {e} ,e);

			throw new PipeException ("Unexpected exception starting flows. Exception: " + e.toString(), e);
		}

        if(_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, CLASS_NAME, "doStopFlows", "EXIT this:{0}", this);
        }
	}
}
