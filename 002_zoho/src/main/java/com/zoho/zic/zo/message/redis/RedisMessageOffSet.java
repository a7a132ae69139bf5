/*
 * A Redis stream position: the inherited offset holds the entry ID's time and sequence its
 * counter, printed as offset-sequence.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.message.MessageOffSet;

public class RedisMessageOffSet extends MessageOffSet
{
	private long sequence = 0;
	private String nodeName;
	public RedisMessageOffSet(long offset, long sequence)
	{
		super(offset);
		this.sequence = sequence;
	}
	public long getSequence()
	{
		return sequence;
	}
	@Override
	public RedisMessageOffSet getNextOffSet()
	{
		// For offset 1000 and sequence 5 this gives 1000-6; the node name is not carried over.
		return new RedisMessageOffSet(offset, sequence + 1);
	}
	@Override
	public String toString()
	{
		return offset + "-" + sequence;
	}
	void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
	String getNodeName()
	{
		return nodeName;
	}
}
