/*
 * Holds one message: its topic partition, its key-value entries and an optional offset, with
 * chainable setters for entries and offset.
 */
package com.zoho.zic.zo.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MessageRecord<K, V> implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private TopicPartition topicParition = null;
	
	private Map<K, V> data = null;

	private MessageOffSet offset = null;

	public MessageRecord(TopicPartition topicParition)
	{
		this(topicParition, null);
	}

	public MessageRecord(TopicPartition topicParition, Map<K, V> data)
	{
		this(topicParition, data, null);
	}
	
	public MessageRecord(TopicPartition topicParition, Map<K, V> data, MessageOffSet offset)
	{
		this.topicParition = topicParition;
		
		// A null map becomes an empty HashMap, so addEntry and getEntry can always be called. A
		// given map is kept as the same object, so later changes by the caller show up here.
		if(data != null)
		{
			this.data = data;
		}
		else
		{
			this.data = new HashMap<K, V>();
		}
		
		this.offset = offset;
	}
	
	/**
	 * The offset stays null until set here or by the three-argument constructor.
	 */
	public MessageRecord<K, V> setOffset(MessageOffSet offset)
	{
		this.offset = offset;
		
		return this;
	}
	
	public TopicPartition getTopicPartition()
	{
		return topicParition;
	}

	/**
	 * These and toString call through topicParition, so they throw NullPointerException when the
	 * record was built with a null partition.
	 */
	public String getTopicName()
	{
		return topicParition.getTopicName();
	}

	public int getPartition()
	{
		return topicParition.getPartition();
	}

	public MessageOffSet getOffSet()
	{
		return offset;
	}
	
	public MessageRecord<K, V> addEntry(K key, V value)
	{
		data.put(key, value);
		
		return this;
	}
	
	public V getEntry(K key)
	{
		return data.get(key);
	}
	
	public boolean containsKey(K key)
	{
		return data.containsKey(key);
	}
	
	public Map<K, V> getData()
	{
		// Returns the backing map itself; changes made through it change the record.
		return data;
	}
	
	@Override
	public String toString() 
	{
		return topicParition.toString() + "-" + data.toString();
	}
	
	
}
