/*
 * Reads a fixed list of Redis streams for MessageReader. Construction gives each topic a messenger
 * holding its starting offset. Each fetch reads from every messenger's offset in one multi-stream
 * call, and each commit moves the matching messenger to the record's offset. Subclasses supply
 * stored offsets through getOffset(String) and may replace doFetch, as the group reader does.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessageOffSet;
import com.zoho.zic.zo.message.MessageReader;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.Messenger;
import com.zoho.zic.zo.message.TopicPartition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RedisMessageReader extends MessageReader<String, String>
{
	static final int DEFAULT_FETCH_COUNT = 10;
	private RedisMessageNode node = null;
	protected int fetchCount = DEFAULT_FETCH_COUNT;
	protected boolean waitInServer = true;
	public RedisMessageReader(String serviceName, List<String> topics) throws MessageException
	{
		this(serviceName, topics, -1);
	}
	public RedisMessageReader(String serviceName, List<String> topics, int maxRetry) throws MessageException
	{
		this(serviceName, topics, maxRetry, -1);
	}
	public RedisMessageReader(String serviceName, List<String> topics, int maxRetry, long fetchTimeout) throws MessageException
	{
		this(serviceName, topics, maxRetry, fetchTimeout, 1);
	}
	public RedisMessageReader(String serviceName, List<String> topics, int maxRetry, long fetchTimeout, int fetchCount) throws MessageException
	{
		this(serviceName, topics, maxRetry, fetchTimeout, fetchCount, true);
	}
	public RedisMessageReader(String serviceName, List<String> topics, int maxRetry, long fetchTimeout, int fetchCount, boolean waitInServer) throws MessageException
	{
		super(serviceName, topics, maxRetry, fetchTimeout);
		this.waitInServer = waitInServer;
		// -1 keeps DEFAULT_FETCH_COUNT; the shorter constructors pass 1, so only an explicit -1
		// gives ten.
		if(fetchCount != -1)
		{
			this.fetchCount = fetchCount;
		}
		// init calls the abstract getOffset(String) from this constructor, before any subclass
		// fields are initialised, so implementations must not depend on them.
		init();
	}
	private void init() throws MessageException
	{
		for(String topic : topics)
		{
			RedisMessenger msg = new RedisMessenger(topic);
			RedisMessageOffSet off = getOffset(msg.getTopicName());
			if(off == null)
			{
				// With no stored offset, reading starts at the current time in milliseconds with
				// sequence 0.
				off = new RedisMessageOffSet(System.currentTimeMillis(), 0);
			}
			msg.setOffSet(off);
			addMessenger(msg);
		}
		node = MessageUtil.getStreamNode(serviceName, topics.toArray(new String[topics.size()]));
	}
	@Override
	protected final List<MessageRecord<String, String>> fetch() throws MessageException
	{
		// A fresh map is built on each call, so doFetch may change it without touching the
		// messengers.
		Map<TopicPartition, RedisMessageOffSet> entries = new HashMap<>();
		for(Messenger msg : messengers.values())
		{
			entries.put(msg.getTopicPartition(), ((RedisMessenger) msg).getOffset());
		}
		return doFetch(entries);
	}
	protected List<MessageRecord<String, String>> doFetch(Map<TopicPartition, RedisMessageOffSet> entries) throws MessageException
	{
		if(!waitInServer)
		{
			return node.xreadMulti(entries, fetchCount, fetchTimeout);
		}
		else
		{
			return node.xreadMulti(entries, fetchCount);
		}
	}
	@Override
	protected void commit(MessageRecord<String, String> record)
	{
		// Looked up by topic name, so the record's topic must be one this reader was built with;
		// otherwise get returns null and this call throws.
		messengers.get(record.getTopicName()).setOffSet(record.getOffSet());
	}
	@Override
	protected MessageOffSet getOffset(TopicPartition topicPartition)
	{
		return getOffset(topicPartition.getTopicName());
	}
	protected abstract RedisMessageOffSet getOffset(String topic);
}
