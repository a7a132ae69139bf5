package com.zoho.zic.za;

/**
 * Exception to wrap the errors occured in the library.
 */ 
public class ZException extends Exception 
{  
	private static final long serialVersionUID = -1924782762295821298L;
	
	protected String code = null, desc = null;
	protected Throwable ex = null;
	protected String info = null;

	public ZException(String code, String desc)
	{
		this(code, desc, null);
	}

	public ZException(String code, String desc, Throwable th)
	{
		this(code, desc, th, null);
	}

	public ZException(String code, String desc, Throwable th, String info)
	{
		this.code = code;
		this.desc = desc;
		ex = th;
		this.info = info;
	}

	public ZException setThrowable(Throwable th)
	{
		return setThrowableInfo(th, null);
	}

	public ZException setInfo(String info)
	{
		return setThrowableInfo(null, info);
	}

	/**
	 * Returns a new exception rather than changing this one, so shared constants such as G101 keep
	 * their code and text.
	 */
	public ZException setThrowableInfo(Throwable th, String info) 
	{
		return new ZException(code, desc, th, info);
	}

	/**
	 * Builds "code:desc", adding ":info" when info is set and ":" with the cause's message when
	 * there is a cause, e.g. "G101:General Runtime Error".
	 */
	public final String getMessage()
	{
		String msg = code + ":" + desc;
		if(info != null)
			msg += ":" + info;
		if(ex != null)
			msg += ":" + ex.getMessage();
		return msg;
	}

	/**
	 * General Runtime Exception
	 */
	public static final ZICException G101 = new ZICException("G101", "General Runtime Error");

	/**
	 * An error occured while processing
	 */
	public static final ZICException G102 = new ZICException("G102", "General Error");
}
