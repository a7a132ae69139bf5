package com.zoho.zic.za.cache.entity.redis;

import java.util.AbstractMap;

/**
 * A stream name and the id to read it from, as handed to XREAD and XREADGROUP.
 */
public class RedisStreamEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

	private static final long serialVersionUID = 1L;

	public RedisStreamEntry(K key, V value) {
		super(key, value);
	}
}
