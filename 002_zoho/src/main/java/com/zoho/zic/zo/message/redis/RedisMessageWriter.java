/*
 * Writes records to Redis streams and reports each outcome through onSuccess or onException
 * instead of throwing.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.MessageWriter;

public abstract class RedisMessageWriter extends MessageWriter<String, String>
{
	public RedisMessageWriter(String serviceName)
	{
		super(serviceName);
	}

	public final void write(MessageRecord<String, String> record)
	{
		try
		{
			// The stream node is resolved per record from its topic, and any failure, lookup
			// included, goes to onException.
			RedisMessageNode node = MessageUtil.getStreamNode(serviceName, record.getTopicName());
			onSuccess(record.setOffset(node.xadd(record)));
		}
		catch(Exception e)
		{
			onException(record, e);
		}
	}

	public final void writeAsynchronously(MessageRecord<String, String> record)
	{
		// Runs write on the calling thread.
		write(record);
	}
}
