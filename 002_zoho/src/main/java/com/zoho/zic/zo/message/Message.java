/*
 * Keeps one Message per service name and resolves messaging nodes for it. Topics map to node names
 * through ZICHandler, and node names map to ZICMessageNode instances cached per message type.
 * Lookups fill these caches lazily, using double-checked locking on interned lowercase names or on
 * the message type constant. Failed lookups are cached as well: a null is stored for the name, and
 * the first MessageException for a node is kept and rethrown. getAllPubSubNodes and getNode share
 * the PUBSUB map, so either one may fill it first.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.CaseInsensitiveKeyMap;
import com.zoho.zic.zo.Component;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZICException;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.vo.MessengerNode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Message extends Component
{
	/**
	 * Registry of instances by service name. Nothing here removes entries, so each instance lasts
	 * for the whole run.
	 */
	private static Map<String, Message> instanceMap = Collections.synchronizedMap(new CaseInsensitiveKeyMap<>());

	private static final Logger LOGGER = Logger.getLogger(Message.class.getName());

	/**
	 * Handler used to pick component implementations; setMessageHandler replaces it.
	 */
	private MessageHandler handler = new DefaultMessageHandler();

	protected Message(String serviceName)
	{
		super(serviceName);
	}

	/**
	 * Double-checked creation. The unlocked containsKey skips the lock once the name exists, and
	 * the second check under the class lock stops two threads from each storing a new instance.
	 */
	public static Message getInstance(String serviceName) 
	{
		if(!instanceMap.containsKey(serviceName))
		{
			synchronized (Message.class) 
			{
				try 
				{
					if(!instanceMap.containsKey(serviceName))
					{
						instanceMap.put(serviceName, new Message(serviceName));
					}
				} 
				catch (Exception e) 
				{
					// Any constructor failure surfaces as an unchecked RuntimeException wrapping
					// the cause.
					throw new RuntimeException(e);
				}
			}
		}
		
		return instanceMap.get(serviceName);
	}

	/**
	 * Calls the public no-argument constructor. Without one, getConstructor throws and the current
	 * handler is kept.
	 */
	final Message setMessageHandler(Class<? extends MessageHandler> handlerClass) throws Exception
	{
		this.handler = handlerClass.getConstructor().newInstance();

		return this;
	}

	MessageHandler getAgentHandler()
	{
		return handler;
	}

	/**
	 * Keyed by the int from MessageType.getType(); each value maps node names to nodes. A null
	 * node marks a name whose initialization failed, and the PUBSUB value itself is null when
	 * ZICHandler returned no node list.
	 */
	private Map<Integer, Map<String, ZICMessageNode>> nodeTypeMap = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Topic name to node name cache; a null value records a topic whose lookup failed or found
	 * nothing.
	 */
	private Map<String, String> topicNodeMap = Collections.synchronizedMap(new CaseInsensitiveKeyMap<>());
	
	/**
	 * Set once the pubsub node list has been loaded. It is volatile so the unlocked check in
	 * getAllPubSubNodes sees it without taking the lock.
	 */
	private volatile boolean isGlobalPubsubInited = false;

	/**
	 * Loads every pubsub node for the service on first use. It returns the values of the PUBSUB
	 * map, or null when ZICHandler reported no list.
	 */
	Collection<ZICMessageNode> getAllPubSubNodes() throws MessageException
	{
		if(!isGlobalPubsubInited)
		{
			// getNode also locks on this same enum constant when it creates the PUBSUB map, so the
			// two never create that map at once.
			synchronized(ZICAgentConstants.MessageType.PUBSUB)
			{
				// First branch: no PUBSUB map exists yet, so build one from the full node list.
				if(!nodeTypeMap.containsKey(ZICAgentConstants.MessageType.PUBSUB.getType()))
				{
					List<MessengerNode> nodes = ZICHandler.getInstance().getPubSubNodes(serviceName);
					
					if(nodes != null)
					{
						Map<String, ZICMessageNode> nodeMap = Collections.synchronizedMap(new CaseInsensitiveKeyMap<>(nodes.size()));
						
						for(MessengerNode node : nodes)
						{
							String nodeName = node.getNodeName();
							ZICMessageNode zicNode = null;
							
							try 
							{	
								zicNode = ZICMessageNode.createInstance(serviceName, node);
							}
							catch (Exception e) 
							{
								LOGGER.log(Level.WARNING, "Exception while initing the message node " + nodeName, e);

								// nodeNotInited always throws, so a node failing here ends the
								// whole call. The finally stores null in the local map, but that
								// map is never published and the flag stays false, so the next
								// call starts over.
								nodeNotInited(nodeName, new MessageException(MessageException.MessageErrorCode.MSG101, e));
							} 
							finally 
							{
								nodeMap.put(nodeName, zicNode);
							}
						}
						
						nodeTypeMap.put(ZICAgentConstants.MessageType.PUBSUB.getType(), nodeMap);
					}
					else 
					{
						// Storing null still creates the key, so later calls do not take this
						// branch again.
						nodeTypeMap.put(ZICAgentConstants.MessageType.PUBSUB.getType(), null);
					}
					
					isGlobalPubsubInited = true;
				}
			
				// Second branch: a PUBSUB map exists without the flag, which happens when getNode
				// created it for a single pubsub node. Only the missing names are created and
				// added; if ZICHandler returns null here, the flag stays false and the next call
				// tries again.
				if(!isGlobalPubsubInited)
				{
					List<MessengerNode> nodes = ZICHandler.getInstance().getPubSubNodes(serviceName);
				
					if(nodes != null)
					{
						Map<String, ZICMessageNode> nodeMap = nodeTypeMap.get(ZICAgentConstants.MessageType.PUBSUB.getType());
					
						for(MessengerNode node : nodes)
						{
							String nodeName = node.getNodeName();
						
							// Nodes already created through getNode are reused, not rebuilt.
							if(!nodeMap.containsKey(nodeName))
							{
								ZICMessageNode zicNode = null;
							
								try 
								{
									zicNode = ZICMessageNode.createInstance(serviceName, node);
								}
								catch(Exception e) 
								{
									LOGGER.log(Level.WARNING, "Exception while initing the message node " + nodeName, e);
								
									nodeNotInited(nodeName, new MessageException(MessageException.MessageErrorCode.MSG101, e));
								} 
								finally 
								{
									nodeMap.put(nodeName, zicNode);
								}
							}
						}

						isGlobalPubsubInited = true;
					}
				}
			}
		}
		
		// The collection is a live view of the synchronized map, so nodes added later show up in
		// it.
		Map<String, ZICMessageNode> nodeMap = nodeTypeMap.get(ZICAgentConstants.MessageType.PUBSUB.getType());
		
		if(nodeMap != null)
		{
			return nodeMap.values();
		}

		return null;
	}

	/**
	 * Resolves a topic to its node name and caches the answer. It throws MT101 without info for an
	 * invalid topic, and MT101 with the topic as info when no node is known.
	 */
	String getNodeName(String topicName) throws MessageException
	{
		if(!ZICUtil.isValid(topicName))
		{
			throw new MessageException(MessageException.MessageErrorCode.MT101);
		}

		String nodeName = null;

		if(!topicNodeMap.containsKey(topicName))
		{
			// Locking on the interned lowercase name makes callers for the same topic, whatever
			// its letter case, share one lock, while other topics proceed in parallel.
			synchronized(topicName.toLowerCase().intern()) 
			{
				nodeName = topicNodeMap.get(topicName);

				if(nodeName == null)
				{
					try 
					{
						// A ZICException is logged and leaves nodeName null. Other exceptions
						// propagate, but the finally still stores the result.
						nodeName = ZICHandler.getInstance().getMessengerNodeName(serviceName, topicName);
					} 
					catch (ZICException e) 
					{
						LOGGER.log(Level.WARNING, "Exception when fetching the node for topic " + topicName, e);
					}
					finally
					{
						// The null from a failed lookup is stored too, so later calls can skip the
						// lookup and go straight to the MT101 below.
						topicNodeMap.put(topicName, nodeName);
					}
				}
			}
		}
		
		// Read again outside the lock, so callers that skipped the lock and the one that filled
		// the cache all return the same stored value.
		nodeName = topicNodeMap.get(topicName);

		if(nodeName == null)
		{
			throw new MessageException(MessageException.MessageErrorCode.MT101, null, topicName);
		}

		return nodeName;
	}

	/**
	 * Returns the node of the given type for a name, creating it on first use. It never returns
	 * null, because a missing node makes nodeNotInited throw.
	 */
	ZICMessageNode getNode(String nodeName, ZICAgentConstants.MessageType nodeType) throws MessageException
	{
		if(!ZICUtil.isValid(nodeName))
		{
			throw new MessageException(MessageException.MessageErrorCode.MSG103);
		}

		int type = nodeType.getType();

		// A null map, stored when the pubsub node list came back empty, is replaced as well.
		if(nodeTypeMap.get(type) == null)
		{
			// Locking on the enum constant serializes map creation per type and matches the lock
			// getAllPubSubNodes uses for PUBSUB.
			synchronized(nodeType) 
			{
				if(nodeTypeMap.get(type) == null)
				{
					nodeTypeMap.put(type, Collections.synchronizedMap(new CaseInsensitiveKeyMap<>()));
				}
			}
		}

		Map<String, ZICMessageNode> nodeMap = nodeTypeMap.get(type);

		if(!nodeMap.containsKey(nodeName))
		{
			// Per-name lock, as in getNodeName; the inner check repeats the test under the lock so
			// only one thread initializes a given name.
			synchronized (nodeName.toLowerCase().intern())
			{
				if (nodeMap.get(nodeName) == null)
				{
					ZICMessageNode node = null;
					try 
					{
						node = initMessageNode(nodeName, nodeType);
					}
					catch(MessageException me)
					{
						// A MessageException goes through nodeNotInited, which records or reuses
						// the first failure for the name and throws it. Other exceptions are only
						// logged and fall through to the null check below.
						nodeNotInited(nodeName, me);
					}
					catch(Exception e) 
					{
						LOGGER.log(Level.WARNING, "Exception while initing the message node " + nodeName, e);
					} 
					finally 
					{
						// null is stored on failure too. While the map reports the name as
						// present, later calls skip initialization and reach the null check below.
						nodeMap.put(nodeName, node);
					}
				}
			}
		}

		ZICMessageNode node = nodeMap.get(nodeName);

		if(node == null)
		{
			// With no failure recorded for this name, MSG102 becomes the stored exception;
			// otherwise the earlier exception is thrown instead.
			nodeNotInited(nodeName, new MessageException(MessageException.MessageErrorCode.MSG102));
		}

		return node;
	}

	/**
	 * Fetches the node description from ZICHandler and builds the node. It throws MN102 when none
	 * is found, passes any MessageException through unchanged, and wraps every other exception as
	 * MSG101.
	 */
	private ZICMessageNode initMessageNode(String nodeName, ZICAgentConstants.MessageType nodeType) throws MessageException
	{
		try 
		{
			MessengerNode node = ZICHandler.getInstance().getMessengerNode(serviceName, nodeName, nodeType);

			if(node == null)
			{
				throw new MessageException(MessageException.MessageErrorCode.MN102);
			}

			return ZICMessageNode.createInstance(serviceName, node);
		}
		catch(MessageException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new MessageException(MessageException.MessageErrorCode.MSG101, e);
		}
	}

	// The first failure of each node is kept and rethrown; it is logged at most once every TIME_INTERVAL minutes

	private ConcurrentHashMap<String, Long> lastLoggedTimeMap = new ConcurrentHashMap<> ();
	private ConcurrentHashMap<String, MessageException> exceptionMap = new ConcurrentHashMap<> ();

	/**
	 * Minutes between log entries for the same node; 15 * 60 * 1000 = 900000 ms.
	 */
	private static final int TIME_INTERVAL = 15;

	/**
	 * Never returns normally. Nothing in this class removes entries from exceptionMap, so once a
	 * node has failed, the same exception object is thrown for it from then on.
	 */
	private void nodeNotInited(String nodeName, MessageException ex) throws MessageException
	{
		MessageException e = exceptionMap.get(nodeName);

		if(e == null)
		{
			e = ex;
			exceptionMap.put(nodeName, e);
		}


		Long lastLoggedTime = lastLoggedTimeMap.get(nodeName);
		// Logs when the node has no log time yet or the last entry is more than 900000 ms old. For
		// example, a node logged at t = 0 stays silent at t = 10 minutes and is logged again at t
		// = 16 minutes.
		if(lastLoggedTime == null || lastLoggedTime == -1 || System.currentTimeMillis() > (lastLoggedTime + (TIME_INTERVAL * 60 * 1000)))
		{
			LOGGER.log(Level.INFO, e.getMessage());

			lastLoggedTimeMap.put(nodeName, System.currentTimeMillis());
		}

		throw e;
	}

}
