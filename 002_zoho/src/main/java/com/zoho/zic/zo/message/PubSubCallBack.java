/*
 * Adds a handler for pattern-subscription messages to CallBack.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.CallBack;

public abstract class PubSubCallBack<K> extends CallBack<K>
{
	public abstract void onPatternMessage(String pattern, String channel, K message);
}
