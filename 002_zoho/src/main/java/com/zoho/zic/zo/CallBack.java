/*
 * Listener base whose onMessage receives a channel name and its typed message.
 */
package com.zoho.zic.zo;

public abstract class CallBack<K>
{
	public abstract void onMessage(String channel, K message);
}
