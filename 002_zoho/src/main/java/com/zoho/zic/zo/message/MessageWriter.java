/*
 * Base for writers bound to one service; subclasses implement synchronous and asynchronous writes
 * plus the onSuccess and onException callbacks.
 */
package com.zoho.zic.zo.message;

public abstract class MessageWriter<K, V> 
{
	protected String serviceName = null;
	
	protected MessageWriter(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public abstract void write(MessageRecord<K, V> record);

	public abstract void writeAsynchronously(MessageRecord<K, V> record);

	public abstract void onSuccess(MessageRecord<K, V> record);

	public abstract void onException(MessageRecord<K, V> record, Exception e);
	
}
