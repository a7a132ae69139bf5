/*
 * Binds each Redis message component to its Jedis implementation class, which is loaded by name
 * when this class initializes.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.ZIComponentImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class MessageComponentImpl extends ZIComponentImpl<ZICMessageNode> {
    public MessageComponentImpl(MessageComponent comp, Class<? extends ZICMessageNode> impl) {
        super(comp, impl);
    }

    public static final MessageComponentImpl JEDIS_STREAM;
    public static final MessageComponentImpl JEDIS_PUBSUB;
    static
    {
		MessageComponentImpl tempStream = null, tempPubSub = null;
		try {
			// Class.forName does not check the class against ZICMessageNode, so the cast is
			// unchecked. If the stream class loads but the pubsub class fails, JEDIS_STREAM is set
			// and JEDIS_PUBSUB stays null.
			tempStream = new MessageComponentImpl(MessageComponent.REDIS_STREAM, (Class<? extends ZICMessageNode>) Class.forName("com.zoho.zic.zo.message.redis.impl.JedisMessageNodeImpl"));
			tempPubSub = new MessageComponentImpl(MessageComponent.REDIS_PUBSUB, (Class<? extends ZICMessageNode>) Class.forName("com.zoho.zic.zo.message.redis.impl.JedisPubSubImpl"));
		} catch (Exception e) {
			Logger.getLogger(MessageComponentImpl.class.getName())
				.log(Level.WARNING, " Failed to load default message impl", e);
		} finally {
			// Assigning in finally gives each final field exactly one value on every path, or null
			// when its class failed to load.
			JEDIS_STREAM = tempStream;
			JEDIS_PUBSUB = tempPubSub;
		}
    }
}
