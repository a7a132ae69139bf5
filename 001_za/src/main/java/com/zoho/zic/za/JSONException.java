/*
 * Checked exception carrying only a message.
 */
package com.zoho.zic.za;

@SuppressWarnings("serial")
public class JSONException extends Exception
{
	public JSONException(String message)
	{
		super(message);
	}
}
