/*
 * Tracks one reader position: a topic partition, the offset reached in it, and an enabled flag
 * that starts true. The offset may be null, as the one-argument constructor leaves it.
 */
package com.zoho.zic.zo.message;

public class Messenger
{
	private boolean isEnabled = true;
	protected TopicPartition topicPartition;
	protected MessageOffSet offset;
	public Messenger(TopicPartition topicPartition)
	{
		this(topicPartition, null);
	}
	public Messenger(TopicPartition topicPartition, MessageOffSet offset)
	{
		this.topicPartition = topicPartition;
		this.offset = offset;
	}
	public void setIsEnabled(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}
	public boolean isEnabled()
	{
		return isEnabled;
	}
	public TopicPartition getTopicPartition()
	{
		return topicPartition;
	}
	public String getTopicName()
	{
		// Delegates to topicPartition, so a null partition fails here and in getPartition.
		return topicPartition.getTopicName();
	}
	public int getPartition()
	{
		return topicPartition.getPartition();
	}
	public MessageOffSet getOffset()
	{
		return offset;
	}
	public void setOffSet(MessageOffSet offSet)
	{
		this.offset = offSet;
	}
}
