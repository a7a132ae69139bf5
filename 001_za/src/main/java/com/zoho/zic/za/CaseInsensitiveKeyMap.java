/*
 * Keeps a LinkedHashMap whose String keys are folded to lower case on put, get, containsKey and
 * remove, so "Name" and "NAME" reach the same entry, while non-String keys pass through unchanged.
 * The static copy helper builds such a map from any Map and returns an empty map for null.
 */
package com.zoho.zic.za;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map whose String keys are stored and looked up in lower case.
 */
public class CaseInsensitiveKeyMap<K,V> extends LinkedHashMap<K,V>
{  
	private static final long serialVersionUID = 8522285426234146465L;

	public CaseInsensitiveKeyMap()
	{
		super();
	}

	public CaseInsensitiveKeyMap(int size)
	{
		super(size);
	}

	@Override
	public boolean containsKey(Object key)
	{
		return super.containsKey(getKey(key));
	}

	public static Object getKey(Object key)
	{
		if(key == null)
			return null;

		return key instanceof String ? ((String)key).toLowerCase() : key;
	}

	@SuppressWarnings("unchecked")
	public V put(Object key, Object value)
	{
		// A later put whose key differs only in case overwrites the earlier value and keeps the
		// first insertion position.
		return super.put((K) getKey(key), (V)value);
	}
	
	public V get(Object key)
	{
		return super.get(getKey(key));
	}

	public V remove(Object key)
	{
		return super.remove(getKey(key));
	}

	public static CaseInsensitiveKeyMap cloneToCaseInsensitiveKeyMap(Map map)
	{
		if(map == null)
			return new CaseInsensitiveKeyMap();

		CaseInsensitiveKeyMap cimap = new CaseInsensitiveKeyMap(map.size());
		Iterator itr = map.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry next = (Map.Entry) itr.next();
			cimap.put(next.getKey() instanceof String ? ((String) next.getKey()).toLowerCase() : next.getKey(), next.getValue());
		}
		return cimap;
	}
}
