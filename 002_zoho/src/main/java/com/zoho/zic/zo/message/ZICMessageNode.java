/*
 * A message-service node built by its service's component implementation, which matches access
 * keys against its topics. Pub/sub listeners are wrapped in ZICPubSubCallBack, which stops
 * forwarding at a QUIT message.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.CaseInsensitiveSet;
import com.zoho.zic.zo.ZICNode;
import com.zoho.zic.zo.vo.MessengerNode;

public abstract class ZICMessageNode extends ZICNode
{
	private static final String QUIT_MESSAGE = "QUIT";
	private CaseInsensitiveSet<String> topics;
	private int nodeType;
	
	/**
	 * Picks the component from the node's type and message type, asks the service's agent handler
	 * for its implementation, and lets that implementation build the concrete node.
	 */
	static ZICMessageNode createInstance(String serviceName, MessengerNode node)
	{
		MessageComponent component = MessageComponent.getComponent(node.getNodeType(), node.getMessageType());
		MessageComponentImpl impl = Message.getInstance(serviceName).getAgentHandler().getMessageComponentImpl(component);
		return impl.getImpl(serviceName, impl, node);
	}

	protected ZICMessageNode(String serviceName, MessageComponentImpl impl, MessengerNode node)
	{
		super(serviceName, impl, node);
		this.topics = CaseInsensitiveSet.cloneToCaseInsensitiveKeySet(node.getTopics());
		// Holds the node's message type, which getNodeType returns.
		this.nodeType = node.getMessageType();
	}
	@Override
	public boolean isCorrectNode(String accessKey)
	{
		// Looks the key up in the set built from the node's topics at construction.
		return topics.contains(accessKey);
	}
	@Override
	public String getUniqueName()
	{
		return getNodeName();
	}
	public int getNodeType()
	{
		return nodeType;
	}
	public MessageComponentImpl getImpl()
	{
		return (MessageComponentImpl) super.getImpl();
	}
	public MessageComponent getComponent()
	{
		return (MessageComponent) super.getComponent();
	}

	protected class ZICPubSubCallBack
	{
		PubSubCallBack<String> callBack;
		private ZICPubSubCallBack(PubSubCallBack<String> callBack)
		{
			this.callBack = callBack;
		}
		public boolean onPatternMessage(String pattern, String channel, String message)
		{
			// A QUIT message, in any letter case, is not forwarded and yields false; every other
			// message is forwarded and yields true.
			if(QUIT_MESSAGE.equalsIgnoreCase(message))
			{
				return false;
			}
			callBack.onPatternMessage(pattern, channel, message);
			return true;
		}
		public boolean onMessage(String channel, String message)
		{
			if(QUIT_MESSAGE.equalsIgnoreCase(message))
			{
				return false;
			}
			callBack.onMessage(channel, message);
			return true;
		}
	}
	protected ZICPubSubCallBack createCallBackInstance(PubSubCallBack<String> callBack)
	{
		return new ZICPubSubCallBack(callBack);
	}
}
