/*
 * Picks the component implementation for a message component; subclasses can override the method
 * to supply their own.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.ZICAgentConstants;

public abstract class MessageHandler 
{

	/**
	 * Redis pubsub gets JEDIS_PUBSUB and any other Redis type gets JEDIS_STREAM. A non-Redis
	 * component, any exception, or a constant left null by failed loading all yield null.
	 */
	public MessageComponentImpl getMessageComponentImpl(MessageComponent component) 
	{
		try
		{
			if (component.getComponentType() == ZICAgentConstants.ComponentType.REDIS)
			{
				if (component.getNodeType() == ZICAgentConstants.MessageType.PUBSUB)
				{
					return MessageComponentImpl.JEDIS_PUBSUB;
				}
				else 
				{
					return MessageComponentImpl.JEDIS_STREAM;
				}
			}
			return null;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
}
