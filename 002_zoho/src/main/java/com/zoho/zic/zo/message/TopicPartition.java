package com.zoho.zic.zo.message;

import java.io.Serializable;
import java.util.Objects;

/**
 * A topic and its partition; -1 stands for a topic without partitions. Equal by both, so it serves
 * as a map key.
 */
public class TopicPartition implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String topicName;

	private final int partition;

	public TopicPartition(String topicName, int partition)
	{
		this.topicName = topicName;
		this.partition = partition;
	}

	public String getTopicName()
	{
		return topicName;
	}

	public int getPartition()
	{
		return partition;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof TopicPartition))
		{
			return false;
		}
		TopicPartition other = (TopicPartition) obj;
		return partition == other.partition && Objects.equals(topicName, other.topicName);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(topicName, partition);
	}

	@Override
	public String toString()
	{
		return topicName + "-" + partition;
	}
}
