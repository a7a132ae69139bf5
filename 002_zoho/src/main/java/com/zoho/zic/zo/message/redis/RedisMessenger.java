/*
 * A Messenger for an unpartitioned Redis stream, whose offset is read back as a
 * RedisMessageOffSet.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.message.Messenger;
import com.zoho.zic.zo.message.TopicPartition;

public class RedisMessenger extends Messenger
{
	public RedisMessenger(String topic)
	{
		this(topic, null);
	}
	public RedisMessenger(String topic, RedisMessageOffSet offset)
	{
		super(new TopicPartition(topic, -1), offset);
	}
	@Override
	public RedisMessageOffSet getOffset()
	{
		// setOffSet accepts any MessageOffSet, so storing another kind makes this cast fail.
		return (RedisMessageOffSet) offset;
	}
}
