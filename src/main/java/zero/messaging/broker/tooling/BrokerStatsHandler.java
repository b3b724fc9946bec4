package zero.messaging.broker.tooling;

import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.Broker;
import com.ibm.micro.admin.BrokerNotConnectedException;
import com.ibm.micro.admin.Client;
import com.ibm.micro.admin.Communications;
import com.ibm.micro.admin.Listener;
import com.ibm.micro.admin.MessagingEngine;
import com.ibm.micro.admin.Persistence;
import com.ibm.micro.admin.Queue;
import com.ibm.micro.admin.bridge.Bridge;
import com.ibm.micro.admin.bridge.Pipe;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.core.context.GlobalContext;
import zero.core.context.types.commands.BaseCommandImpl;
import zero.core.context.uri.ParsedURI;
import zero.core.logging.LogHelper;
import zero.messaging.broker.control.Launcher;

/**
 * Answers a stats request with a nested map snapshot of the local broker: name, stats,
 * persistence, queues, pipes and listeners, or a "msg" entry when these cannot be read.
 */
public class BrokerStatsHandler extends BaseCommandImpl
{
	private static final String CLASS_NAME = BrokerStatsHandler.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME,"zero.management.monitor.resource.messages");
	
	public void onGcMiss()
	{
		// Stores this handler itself under "/event/result", so later reads go through get.
		GlobalContext.zput("/event/result", this);
	}

	@SuppressWarnings({ "unchecked", "unused", "restriction" })
	public <V> V get(ParsedURI parsedUri)
	{
		if (logger.isLoggable(Level.FINE))LogHelper.log(logger, Level.FINE, CLASS_NAME, "get", "Collecting Broker Stats");

		Map<String,Object> results = new HashMap<String,Object>();

		Broker broker = Launcher.getLocalBroker();
		// When the broker is not running, the result holds only "msg" and none of the other keys.
		if (!Launcher.isLocalBrokerRunning())
		{
			results.put("msg", "no broker found");
		}
		else
		{
			try
			{
				MessagingEngine me = broker.getMessagingEngine();
				Bridge bridge = broker.getBridge();
				Communications communications = broker.getCommunications();
				Persistence persistence = broker.getPersistence();

				results.put("name", broker.getName());

				Map<String,Object> stats = new HashMap<String,Object>();
				stats.put("uptime", broker.getUptime());
				stats.put("version", broker.getVersion());
				stats.put("bytesReceived", broker.getBytesReceived());
				stats.put("bytesSent", broker.getBytesSent());
				stats.put("messagesReceived", broker.getMessagesReceived());
				stats.put("messagesSent", broker.getMessagesSent());
				results.put("stats", stats);

				Map<String,Object> pers = new HashMap<String,Object>();
				pers.put("currentObjectStoreSize", persistence.getCurrentObjectStoreSize());
				pers.put("logSize", persistence.getLogSize());
				pers.put("maxLogSize", persistence.getDefinition().getMaxLogSize());
				pers.put("minObjectStoreSize", persistence.getDefinition().getMinObjectStoreSize());
				pers.put("maxObjectStoreSize", persistence.getDefinition().getMaxObjectStoreSize());
				pers.put("persistenceType", persistence.getDefinition().getPersistenceType());

				results.put("persistence", pers);

				Queue[] queues = me.getDynamicQueues();
				Map<String,Map<String,Object>> allQueues = new HashMap<String,Map<String,Object>>();
				for (Queue queue : queues)
				{
					Map<String,Object> queueStat = new HashMap<String,Object>();
					queueStat.put("currentDepth", queue.getCurrentDepth());
					queueStat.put("consumerCount", queue.getConsumerCount());
					queueStat.put("expiryTimeRemaining", queue.getExpiryTimeRemaining());
					queueStat.put("lifecycle", queue.getLifecycle());
					queueStat.put("maxQueueDepth", queue.getMaximumDepth());
					queueStat.put("maxMessageSize", queue.getMaximumMessageSize());

					// Entries are keyed by name, so a later queue with the same name replaces the
					// earlier one; listeners and clients behave the same way.
					allQueues.put(queue.getName(), queueStat);
				}
				results.put("queues", allQueues);

				Map<String,Object> pipes = new HashMap<String,Object>();
				String[] pipeNames = bridge.getPipeNames();
				// A null from getPipeNames is treated as no pipes, which yields an empty "pipes"
				// map.
				if (pipeNames == null) pipeNames = new String[0];
				for (String pipeName : pipeNames)
				{
					Pipe pipe = bridge.getPipe(pipeName);
					Map<String,Object> pipeDetails = new HashMap<String,Object>();
					pipeDetails.put("isRunning", pipe.isRunning());

					// add the outbound flows
					Map<String,Object> ofs = new HashMap<String,Object>();
					// A failure reading one pipe's outbound flows is swallowed, so that pipe still
					// appears with an empty "outboundFlows" map and the remaining pipes are still
					// collected.
					try
					{
						String[] ofNames = pipe.getDefinition().getOutboundFlowNames();
						if (ofNames != null)
						{
							for (String ofName : ofNames)
								ofs.put(ofName, new HashMap<String,Object>());
						}
					} 
					catch (AdminException ae)
					{}
					pipeDetails.put("outboundFlows", ofs);

					pipes.put(pipeName, pipeDetails);
				}

				results.put("pipes", pipes);

				Map<String,Object> listns = new HashMap<String,Object>();
				Listener[] listeners = communications.getListeners();
				if (listeners != null)
				{
					for (Listener listener : listeners)
					{
						Map<String,Object> details = new HashMap<String,Object>();
						details.put("type", listener.getType());						

						Map<String,Object> listenerClients = new HashMap<String,Object>();
						Client[] clients = listener.getClients();
						if (clients != null)
						{
							for (Client client : clients)
							{
								Map<String,Object> clientDetails = new HashMap<String,Object>();
								clientDetails.put("connectionTime", client.getConnectionTime());
								clientDetails.put("lastActivityTime", client.getLastActivityTime());
								clientDetails.put("numberOfInFlightMessages", client.getNumberOfInFlightMessages());
								clientDetails.put("numberOfQueuedMessages", client.getNumberOfQueuedMessages());
								clientDetails.put("numberOfSubscriptions", client.getNumberOfSubscriptions());
								clientDetails.put("protocol", client.getProtocol());
								clientDetails.put("protocolVersion", client.getProtocolVersion());

								listenerClients.put(client.getName(), clientDetails);
							}
						}
						details.put("clients", listenerClients);
						listns.put(listener.getName(), details);
					}
				}
				results.put("listeners", listns);
			}
			catch (BrokerNotConnectedException e)
			{
				// Keys written before the failure stay in the result, so a caller can get partial
				// sections alongside "msg".
				results.put("msg", e.getMessage());
			}
			catch (AdminException e)
			{
				results.put("msg", e.getMessage());
			}

		}

		// Always a Map<String,Object>; a caller expecting another type fails with
		// ClassCastException at its own assignment.
		return (V)results;
	}
}
