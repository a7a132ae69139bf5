/*
 * Position in a message stream; getNextOffSet returns a new object one higher, so 41 gives 42 and
 * Long.MAX_VALUE wraps to Long.MIN_VALUE.
 */
package com.zoho.zic.zo.message;

public class MessageOffSet implements java.io.Serializable
{
	protected long offset = 0;

	public MessageOffSet(long offset)
	{
		this.offset = offset;
	}

	public long getOffset()
	{
		return offset;
	}

	public MessageOffSet getNextOffSet()
	{
		return new MessageOffSet(offset + 1);
	}
}
