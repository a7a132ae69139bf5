/*
 * Static helpers that turn topic or channel names into Redis nodes through the per-service Message
 * instance. Stream lookup requires all topics to sit on one node, and pubsub lookup groups
 * channels by the nodes that accept them.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.message.redis.RedisMessageNode;
import com.zoho.zic.zo.message.redis.RedisPubSubNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUtil {
	
	public static final String GLOBAL_CHANNEL = "global";

	/**
	 * Every topic must resolve to the same node name. With topics a and b on node n1 and c on n2,
	 * the call throws MT102 naming c. With no topics, nodeName stays null and is handed to
	 * getNode's name check.
	 */
	public static RedisMessageNode getStreamNode(String serviceName, String... topicNames) throws MessageException
	{	
		String nodeName = null;
		
		for(String topic : topicNames)
		{
			String temp = Message.getInstance(serviceName).getNodeName(topic);
			
			if(temp == null)
			{
				throw new MessageException(MessageException.MessageErrorCode.MT101, null, topic);
			}
			
			if(nodeName == null)
			{
				nodeName = temp;
			}
			else if (!nodeName.equals(temp))
			{
				throw new MessageException(MessageException.MessageErrorCode.MT102, null, topic);
			}
		}
		
		
		
		// The cast assumes every MESSAGE-type node is a RedisMessageNode.
		return (RedisMessageNode) Message.getInstance(serviceName).getNode(nodeName, ZICAgentConstants.MessageType.MESSAGE);
	}
	
	private static ZICMessageNode getMessageNode(String serviceName, String channel, ZICAgentConstants.MessageType nodeType) throws MessageException
	{
		String nodeName = Message.getInstance(serviceName).getNodeName(channel);

		return Message.getInstance(serviceName).getNode(nodeName, nodeType);
	}
	
	public static RedisPubSubNode getRedisPubSubNode(String serviceName, String channel) throws MessageException
	{
		return (RedisPubSubNode) getMessageNode(serviceName, channel, ZICAgentConstants.MessageType.PUBSUB);
	}
	
	/**
	 * Returns null when the service has no pubsub node list. A channel is listed under each node
	 * whose isCorrectNode accepts it, so it may appear under several nodes or none, and nodes that
	 * accept no channel are left out.
	 */
	public static Map<RedisPubSubNode, List<String>> getRedisPubSubNodes(String serviceName, List<String> channels) throws MessageException 
	{
		Collection<ZICMessageNode> nodes = getAllPubSubNodes(serviceName);
		
		if(nodes == null)
			return null;
		
		Map<RedisPubSubNode, List<String>> out = new HashMap<RedisPubSubNode, List<String>>();
		
		for(ZICMessageNode zicNode : nodes)
		{
			RedisPubSubNode node = (RedisPubSubNode) zicNode;
			
			for(String channel : channels)
			{
				if(zicNode.isCorrectNode(channel))
				{
					// Nodes are HashMap keys here, so grouping follows their equals and hashCode.
					if(!out.containsKey(node))
					{
						out.put(node, new ArrayList<String>());
					}
					
					out.get(node).add(channel);
				}
			}
		}
		
		return out;
	}
	
	public static Collection<ZICMessageNode> getAllPubSubNodes(String serviceName) throws MessageException
	{
		return Message.getInstance(serviceName).getAllPubSubNodes();
	}

}
