/*
 * Message key whose computed form is the raw key string, unchanged.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.ZICKey;

public class MessageKey extends ZICKey<String> 
{
	public MessageKey(String key) 
	{
		super(key);
	}

	public String getComputedKey() 
	{
		return key;
	}

}
