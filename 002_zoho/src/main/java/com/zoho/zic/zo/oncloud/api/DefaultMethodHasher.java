/*
 * Hashes text with 128-bit MurmurHash3 over its bytes in the platform default charset, and returns
 * the hash as a lowercase hex string.
 */
package com.zoho.zic.zo.oncloud.api;

import com.zoho.zat.guava.common.hash.Hashing;

public class DefaultMethodHasher implements MethodHasher
{

	@Override
	public String getHash(String text)
	{
		return Hashing.murmur3_128().hashBytes(text.getBytes()).toString();
	}
	
}
