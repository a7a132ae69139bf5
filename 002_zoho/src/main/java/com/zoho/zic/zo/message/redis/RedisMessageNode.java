/*
 * Declares the stream operations a Redis-backed message node offers, keyed by TopicPartition and
 * RedisMessageOffSet: appending, range reads, single and multi-stream reads, consumer-group reads,
 * acknowledgement, claiming, length and pending-entry queries. In this package, RedisMessageWriter
 * appends with xadd and stores the returned offset on the record. RedisMessageReader reads through
 * xreadMulti. RedisMessageGroupReader reads through xreadGroupMulti and acknowledges with xack on
 * commit.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.jedis.v448.StreamEntryID;
import com.zoho.jedis.v448.resps.StreamPendingEntry;
import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.TopicPartition;

import java.util.List;
import java.util.Map;

public interface RedisMessageNode
{
	public RedisMessageOffSet xadd(MessageRecord<String, String> message) throws MessageException;
	public RedisMessageOffSet xadd(MessageRecord<String, String> message, long limit, boolean approximate) throws MessageException;

	public List<MessageRecord<String, String>> xrange(TopicPartition topic, RedisMessageOffSet start, RedisMessageOffSet end, int count) throws MessageException;
	public MessageRecord<String, String> xread(TopicPartition topic, RedisMessageOffSet offset) throws MessageException;
	public List<MessageRecord<String, String>> xread(TopicPartition topic, RedisMessageOffSet offset, int count) throws MessageException;
	public List<MessageRecord<String, String>> xread(TopicPartition topic, RedisMessageOffSet offset, int count, long timeout) throws MessageException;
	/**
	 * The multi-stream reads take one offset per topic partition; RedisMessageReader uses the
	 * count-only overload when waitInServer is set and the timeout overload otherwise.
	 */
	public List<MessageRecord<String, String>> xreadMulti(Map<TopicPartition, RedisMessageOffSet> entries) throws MessageException;
	public List<MessageRecord<String, String>> xreadMulti(Map<TopicPartition, RedisMessageOffSet> entries, int count) throws MessageException;
	public List<MessageRecord<String, String>> xreadMulti(Map<TopicPartition, RedisMessageOffSet> entries, int count, long timeout) throws MessageException;

	public MessageRecord<String, String> xreadGroup(TopicPartition topic, RedisMessageOffSet offset, String group, String consumer) throws MessageException;
	public List<MessageRecord<String, String>> xreadGroup(TopicPartition topic, RedisMessageOffSet offset, String group, String consumer, int count) throws MessageException;
	public List<MessageRecord<String, String>> xreadGroup(TopicPartition topic, RedisMessageOffSet offset, String group, String consumer, int count, long timeout) throws MessageException;
	/**
	 * RedisMessageGroupReader passes a map whose offsets are all null to ask for entries never
	 * delivered to the group; RedisMessageUtil.toStreamEntryID maps null to the unreceived-entry
	 * ID.
	 */
	public List<MessageRecord<String, String>> xreadGroupMulti(Map<TopicPartition, RedisMessageOffSet> entries, String group, String consumer) throws MessageException;
	public List<MessageRecord<String, String>> xreadGroupMulti(Map<TopicPartition, RedisMessageOffSet> entries, String group, String consumer, int count) throws MessageException;
	public List<MessageRecord<String, String>> xreadGroupMulti(Map<TopicPartition, RedisMessageOffSet> entries, String group, String consumer, int count, long timeout) throws MessageException;

	/**
	 * Takes any number of offsets; RedisMessageGroupReader passes one per committed record.
	 */
	public long xack(TopicPartition topic, String group, RedisMessageOffSet... offsets) throws MessageException;

	/**
	 * Unlike most methods here, this takes Jedis StreamEntryID values, which
	 * RedisMessageUtil.toStreamEntryID can build from an offset array.
	 */
	public List<MessageRecord<String, String>> xclaim(TopicPartition topic, String group, String consumer, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... offsets) throws MessageException;

	public long xlen(TopicPartition topic) throws MessageException;

	public List<StreamPendingEntry> xpending(TopicPartition topic, String group, String consumer, StreamEntryID start, StreamEntryID end, int count) throws MessageException;
}
