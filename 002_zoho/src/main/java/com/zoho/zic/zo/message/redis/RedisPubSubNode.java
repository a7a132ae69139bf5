/*
 * Redis pub/sub operations on one node: publishing, listing channels by pattern, and subscribing a
 * callback to channels or patterns, as Subscriber.Task does on its own threads.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.PubSubCallBack;

import java.util.List;

public interface RedisPubSubNode
{
	public long publish(String channel, String message) throws MessageException;

	public List<String> pubsubChannels(String pattern) throws MessageException;

	public void subscribe(PubSubCallBack<String> callBack, String... channels) throws MessageException;

	public void psubscribe(PubSubCallBack<String> callBack, String... patterns) throws MessageException;
}
