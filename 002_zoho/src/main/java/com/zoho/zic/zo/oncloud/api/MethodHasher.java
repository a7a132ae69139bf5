/*
 * Declares one method that maps a text to a hash string, as DefaultMethodHasher does with
 * MurmurHash3.
 */
package com.zoho.zic.zo.oncloud.api;

public interface MethodHasher
{
	public String getHash(String text);
}
