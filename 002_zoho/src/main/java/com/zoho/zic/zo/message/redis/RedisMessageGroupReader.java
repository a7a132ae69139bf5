/*
 * Reads Redis streams as one consumer of a consumer group: each fetch asks only for entries not
 * yet delivered to the group, and each commit both advances the local messenger offset and
 * acknowledges the entry. The group name is fixed at construction. The consumer name starts as the
 * value of ZICUtil.getLocalHost and can be replaced before later fetches.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.TopicPartition;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A reader in a consumer group. It reads (XREADGROUP with ">") the entries never delivered to the
 * group, and each committed record is acknowledged with XACK.
 */
public abstract class RedisMessageGroupReader extends RedisMessageReader
{
	private RedisMessageNode node = null;
	private String groupName;
	private String consumerName;
	public RedisMessageGroupReader(String serviceName, String groupName, List<String> topics) throws MessageException
	{
		this(serviceName, groupName, topics, -1);
	}
	public RedisMessageGroupReader(String serviceName, String groupName, List<String> topics, int maxRetry) throws MessageException
	{
		this(serviceName, groupName, topics, maxRetry, -1);
	}
	public RedisMessageGroupReader(String serviceName, String groupName, List<String> topics, int maxRetry, long fetchTimeout) throws MessageException
	{
		// Chains with fetchCount 1, so readers built through the shorter constructors fetch one
		// entry at a time; the parent's default of ten applies only when -1 is passed.
		this(serviceName, groupName, topics, maxRetry, fetchTimeout, 1);
	}
	public RedisMessageGroupReader(String serviceName, String groupName, List<String> topics, int maxRetry, long fetchTimeout, int fetchCount) throws MessageException
	{
		this(serviceName, groupName, topics, maxRetry, fetchTimeout, fetchCount, true);
	}
	public RedisMessageGroupReader(String serviceName, String groupName, List<String> topics, int maxRetry, long fetchTimeout, int fetchCount, boolean waitInServer) throws MessageException
	{
		super(serviceName, topics, maxRetry, fetchTimeout, fetchCount, waitInServer);
		this.groupName = groupName;
		this.consumerName = ZICUtil.getLocalHost();
		// the parent's stream node is private, so this reader resolves its own
		node = MessageUtil.getStreamNode(serviceName, topics.toArray(new String[topics.size()]));
	}
	public void setConsumerName(String consumerName)
	{
		// Takes effect from the next fetch, since doFetch reads the field each time.
		this.consumerName = consumerName;
	}
	@Override
	protected List<MessageRecord<String, String>> doFetch(Map<TopicPartition, RedisMessageOffSet> entries) throws MessageException
	{
		// A null offset reads ">": the entries never delivered to the group.
		entries.replaceAll((topic, offset) -> null);
		// Without server-side waiting, fetchTimeout is passed on; otherwise the overload without a
		// timeout is used.
		if(!waitInServer)
		{
			return node.xreadGroupMulti(entries, groupName, consumerName, fetchCount, fetchTimeout);
		}
		else
		{
			return node.xreadGroupMulti(entries, groupName, consumerName, fetchCount);
		}
	}
	@Override
	protected final void commit(MessageRecord<String, String> message)
	{
		// The local offset moves first, so a failed acknowledgement below still leaves the
		// messenger past this record.
		super.commit(message);
		try
		{
			node.xack(message.getTopicPartition(), groupName, (RedisMessageOffSet) message.getOffSet());
		}
		catch (MessageException e)
		{
			// A failed XACK is only logged; commit does not throw.
			Logger.getLogger(RedisMessageGroupReader.class.getName()).log(Level.WARNING, "Exception when acknowledging " + message.getOffSet(), e);
		}
	}
}
