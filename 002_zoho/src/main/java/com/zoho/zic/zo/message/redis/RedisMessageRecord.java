/*
 * A MessageRecord whose topic string becomes a TopicPartition through RedisMessageUtil, with
 * partition -1.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.message.MessageOffSet;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.TopicPartition;

import java.util.Map;

public class RedisMessageRecord<K, V> extends MessageRecord<K, V>
{
	private static final long serialVersionUID = 4118422914196479245L;
	public RedisMessageRecord(String topic)
	{
		this(topic, null);
	}
	public RedisMessageRecord(String topic, Map<K, V> data)
	{
		this(topic, data, null);
	}
	public RedisMessageRecord(String topic, Map<K, V> data, MessageOffSet offset)
	{
		// The shorter constructors leave data and offset null; the private constructor keeps
		// callers from passing a TopicPartition directly.
		this(RedisMessageUtil.getTopicPartition(topic), data, offset);
	}
	private RedisMessageRecord(TopicPartition topicParition, Map<K, V> data, MessageOffSet offset)
	{
		super(topicParition, data, offset);
	}
}
