/*
 * Immutable holder for one key value of type K, exposed through getKey.
 */
package com.zoho.zic.zo;

public class ZICKey<K>
{
	protected final K key;

	public ZICKey(K key) {
		this.key = key;
	}

	public K getKey()
	{
		return key;
	}
}
