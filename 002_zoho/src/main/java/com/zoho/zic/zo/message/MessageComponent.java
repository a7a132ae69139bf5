/*
 * Describes a message back end as a component type paired with a message type and the node class
 * its implementations use. The two shared constants cover Redis streams and Redis pubsub, and
 * getComponent picks one from a type name and an int message type.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZIComponent;
import com.zoho.zic.zo.message.redis.RedisMessageNode;
import com.zoho.zic.zo.message.redis.RedisPubSubNode;
import com.zoho.zic.zo.vo.CacheNode;
import com.zoho.zic.zo.vo.MessengerNode;

public final class MessageComponent extends ZIComponent<ZICMessageNode> {

	/**
	 * Defaults to CacheNode.class when the constructor gets null; both constants pass
	 * MessengerNode.class.
	 */
	private Class<?> nodeClass = CacheNode.class;
	private ZICAgentConstants.MessageType type;
	
    private MessageComponent(ZICAgentConstants.ComponentType componentType,
			ZICAgentConstants.MessageType nodeType,
    		Class<?> superInstance,
			Class<?> nodeClass) {
        super(componentType, superInstance);
		if(nodeClass != null)
			this.nodeClass = nodeClass;
		type = nodeType;
    }

    @Override
    public Class<?>[] getDefaultConstructorTypes() {
        // Parameter types in order: a String, the MessageComponentImpl, then an object of
        // nodeClass.
        return new Class[]{String.class, MessageComponentImpl.class, nodeClass};
    }
    
    public ZICAgentConstants.MessageType getNodeType() 
  	{
  		return type;
  	}
    
    /**
     * The Redis name match ignores case. MESSAGE's int picks the stream component, and any other
     * int, even an unknown one, picks pubsub; a non-Redis name returns null.
     */
    public static MessageComponent getComponent(String nodeType, int messageType)
	{
		if(ZICAgentConstants.ComponentType.REDIS.getName().equalsIgnoreCase(nodeType))
		{
			if(messageType ==  ZICAgentConstants.MessageType.MESSAGE.getType())
				return REDIS_STREAM;
			else
				return REDIS_PUBSUB;
		}
		return null;
	}

	public static final MessageComponent REDIS_STREAM = new MessageComponent(ZICAgentConstants.ComponentType.REDIS,
																			ZICAgentConstants.MessageType.MESSAGE,
																			RedisMessageNode.class,
																			MessengerNode.class);
	public static final MessageComponent REDIS_PUBSUB = new MessageComponent(ZICAgentConstants.ComponentType.REDIS,
																			ZICAgentConstants.MessageType.PUBSUB,
																			RedisPubSubNode.class,
																			MessengerNode.class);
}
