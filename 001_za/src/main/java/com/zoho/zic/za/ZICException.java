/*
 * Specialises ZException so the copy-with-cause and copy-with-info methods return ZICException,
 * and defines shared error constants for handler setup.
 */
package com.zoho.zic.za;

public class ZICException  extends ZException
{
	private static final long serialVersionUID = 1L;

	public ZICException(String code, String desc)
	{
		this(code, desc, null);
	}

	public ZICException(String code, String desc, Throwable th)
	{
		this(code, desc, th, null);
	}

	public ZICException(String code, String desc, Throwable th, String info)
	{
		super(code, desc, th, info);
	}

	public ZICException setThrowable(Throwable th)
	{
		return setThrowableInfo(th, null);
	}

	public ZICException setInfo(String info)
	{
		return setThrowableInfo(null, info);
	}

	public ZICException setThrowableInfo(Throwable th, String info) 
	{
		// Builds a fresh exception, leaving shared constants untouched; setThrowable clears info
		// and setInfo clears the cause, since each passes null for the other.
		return new ZICException(code, desc, th, info);
	}

	public static final ZICException ZIC101 = new ZICException("ZIC101", "ZIC Package could not be determined");
	public static final ZICException ZIC102 = new ZICException("ZIC102", "ZIC Handler could not be inited");
}
