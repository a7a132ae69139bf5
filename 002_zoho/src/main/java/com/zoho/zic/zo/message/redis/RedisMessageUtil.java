/*
 * Converts between this package's types and the Jedis stream types: topic partitions to and from
 * Redis keys, stream entries to MessageRecord lists, and RedisMessageOffSet values to
 * StreamEntryID, singly or in maps keyed by stream name.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.jedis.v448.StreamEntryID;
import com.zoho.jedis.v448.resps.StreamEntry;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.TopicPartition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedisMessageUtil
{
	public static final String PARTITION_SEPARATOR = "_part_";

	public static TopicPartition getTopicPartition(String key)
	{
		// Keys are not split on PARTITION_SEPARATOR, so "orders_part_3" yields topic
		// "orders_part_3" with partition -1.
		return new TopicPartition(key, -1);
	}

	public static String getRedisMessageKey(TopicPartition topicPartition)
	{
		// For ("orders", -1) the key is "orders"; for ("orders", 3) it is "orders_part_3".
		if(topicPartition.getPartition() == -1)
		{
			return topicPartition.getTopicName();
		}
		return topicPartition.getTopicName() + PARTITION_SEPARATOR + topicPartition.getPartition();
	}

	public static MessageRecord<String, String> toMessageRecord(String key, StreamEntry entry)
	{
		return toMessageRecord(getTopicPartition(key), entry);
	}

	public static MessageRecord<String, String> toMessageRecord(TopicPartition topicPartiotion, StreamEntry entry)
	{
		// The entry ID's time becomes the offset and its sequence the sequence, so ID 1000-5 gives
		// offset 1000-5.
		return new MessageRecord<>(topicPartiotion, entry.getFields(), new RedisMessageOffSet(entry.getID().getTime(), entry.getID().getSequence()));
	}

	public static List<MessageRecord<String, String>> toMessageRecords(TopicPartition topicPartition, List<StreamEntry> entries)
	{
		// Null or empty input gives null, not an empty list, so callers must check for null.
		if(entries == null || entries.isEmpty())
		{
			return null;
		}
		List<MessageRecord<String, String>> result = new ArrayList<>(entries.size());
		for(StreamEntry entry : entries)
		{
			result.add(toMessageRecord(topicPartition, entry));
		}
		return result;
	}

	public static List<MessageRecord<String, String>> toMessageRecords(String key, List<StreamEntry> entries)
	{
		return toMessageRecords(getTopicPartition(key), entries);
	}

	public static List<MessageRecord<String, String>> toMessageRecords(List<Map.Entry<String, List<StreamEntry>>> entries)
	{
		if(entries == null || entries.isEmpty())
		{
			return null;
		}
		List<MessageRecord<String, String>> result = new ArrayList<>();
		for(Map.Entry<String, List<StreamEntry>> entry : entries)
		{
			List<MessageRecord<String, String>> records = toMessageRecords(entry.getKey(), entry.getValue());
			// Streams with no entries give null and are skipped; if every stream is empty the
			// result is an empty list, while a null or empty outer list gives null.
			if(records != null)
			{
				result.addAll(records);
			}
		}
		return result;
	}

	public static StreamEntryID toStreamEntryID(RedisMessageOffSet offset)
	{
		if(offset == null)
		{
			// A null offset becomes UNRECEIVED_ENTRY, the group-read position of entries never
			// delivered.
			return StreamEntryID.UNRECEIVED_ENTRY;
		}
		return new StreamEntryID(offset.getOffset(), offset.getSequence());
	}

	public static StreamEntryID[] toStreamEntryID(RedisMessageOffSet[] offsets)
	{
		StreamEntryID[] ids = new StreamEntryID[offsets.length];
		int i = 0;
		for(RedisMessageOffSet offset : offsets)
		{
			// Null elements also become UNRECEIVED_ENTRY; the result keeps the input's length and
			// order.
			ids[i++] = toStreamEntryID(offset);
		}
		return ids;
	}

	public static Map<String, StreamEntryID> toJedisStreamEntry(TopicPartition topic, RedisMessageOffSet offset)
	{
		Map<String, StreamEntryID> result = new HashMap<>(1);
		result.put(getRedisMessageKey(topic), toStreamEntryID(offset));
		return result;
	}

	public static Map<String, StreamEntryID> toJedisStreamEntries(Map<TopicPartition, RedisMessageOffSet> entries)
	{
		Map<String, StreamEntryID> result = new HashMap<>(entries.size());
		for(Map.Entry<TopicPartition, RedisMessageOffSet> entry : entries.entrySet())
		{
			result.put(getRedisMessageKey(entry.getKey()), toStreamEntryID(entry.getValue()));
		}
		return result;
	}
}
