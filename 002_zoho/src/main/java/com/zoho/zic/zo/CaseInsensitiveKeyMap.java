/*
 * Insertion-ordered map that folds String keys to lowercase on each keyed lookup, insert and
 * removal. A static copier turns any map into such a map.
 */
package com.zoho.zic.zo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String keys are stored lowercased, so get, put, containsKey and remove match regardless of
 * case. Keys of other types are used as given.
 */
public class CaseInsensitiveKeyMap<K, V> extends LinkedHashMap<K, V>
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

	/**
	 * Shared normaliser: null stays null, and a String is lowercased with the default locale, e.g.
	 * "UserId" becomes "userid". Any other key passes through unchanged.
	 */
	public static Object getKey(Object key)
	{
		if(key == null)
		{
			return null;
		}

		return key instanceof String ? ((String)key).toLowerCase() : key;
	}

	@Override
	public V put(K key, V value)
	{
		return super.put((K)getKey(key), value);
	}

	@Override
	public V get(Object key)
	{
		return super.get(getKey(key));
	}

	@Override
	public V remove(Object key)
	{
		return super.remove(getKey(key));
	}
	
	/**
	 * A null source yields an empty map rather than null. Keys that differ only in case, e.g. "A"
	 * then "a", land on one entry, and the later one in the source's iteration order wins.
	 */
	public static CaseInsensitiveKeyMap cloneToCaseInsensitiveKeyMap(Map map)
	{
		if(map == null)
		{
			return new CaseInsensitiveKeyMap();
		}
		
		CaseInsensitiveKeyMap cimap = new CaseInsensitiveKeyMap(map.size());
		
		Iterator itr = map.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry next = (Map.Entry) itr.next();
			cimap.put(next.getKey() instanceof String ? ((String)next.getKey()).toLowerCase() : next.getKey(),next.getValue());
		}

		return cimap;
	}
}
