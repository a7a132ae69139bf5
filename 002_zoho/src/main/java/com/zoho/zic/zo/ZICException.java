/*
 * Checked exception carrying a ZICErrorCode, optional info text and a wrapped throwable.
 * getMessage builds "code:description" (plus ":http" when an HTTP code is set) and then appends
 * the info and the wrapped message. ZICErrorCode supplies predefined codes and factories for new
 * ones.
 */
package com.zoho.zic.zo;

public class ZICException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	protected ZICErrorCode code;
	
	protected String info;

	protected Throwable ex;

	/**
	 * Same as the three-argument form with no cause and no info.
	 */
	public ZICException(ZICErrorCode code)
	{
		this(code, null);
	}

	public ZICException(ZICErrorCode code, Throwable th)
	{
		this(code, th,null);
	}
	
	/**
	 * Wrapping another ZICException takes over its code, info and wrapped throwable (also as the
	 * cause) instead of nesting it, so the code argument is discarded. Any other throwable is set
	 * as the cause.
	 */
	public ZICException(ZICErrorCode code,Throwable th, String info) {
		this.code = code;
		this.ex = th;
		this.info = info;
		// Exception() leaves the cause unset, so this first initCause call is allowed. A throwable
		// may be given a cause only once.
		if(ex != null) {
			if(th instanceof ZICException) {
				ZICException ze = (ZICException) th;
				this.code = ze.getCode();
				this.info = ze.info;
				this.ex = ze.ex;
				// When the wrapped ZICException itself had no throwable, the cause becomes null.
				initCause(ze.ex);
			}else {				
				initCause(ex);
			}
		}
	}

	public final ZICErrorCode getCode()
	{
		return code;
	}

	@Override
	public final String getMessage()
	{
		// Example: ZIC103 with no info and no cause gives "ZIC103:ZIC Handler not found". The
		// extra colon is added only when getErrorMessage is non-empty.
		String msg = code.toString();
		
		String errMsg = getErrorMessage();
		if(!errMsg.isEmpty())
		{
			msg += (":" + errMsg);
		}
		
		return msg;
	}
	
	/**
	 * Example: info "timeout" with a cause whose message is "refused" gives "timeout:refused".
	 * Info alone gives "timeout:". A cause alone gives "refused". A cause with a null message
	 * appends the text "null".
	 */
	public String getErrorMessage() {
		String msg = "";
		
		if(info != null)
		{
			msg += info;
		}
		
		if(!msg.isEmpty()) {
			msg += ":";
		}
		
		if(ex != null)
		{
			msg += ex.getMessage();
		}
		
		return msg;
	}

	public static class ZICErrorCode
	{
		protected final String code;

		protected final String description;

		/**
		 * The value -1 means no HTTP code. hasHttpResponseCode and toString test for it.
		 */
		private final int httpResponseCode;

		protected ZICErrorCode(String code, String description)
		{
			this(code,description,-1);
		}
		protected ZICErrorCode(String code, String description, int httpResponseCode)
		{
			this.code = code;
			this.description = description;
			this.httpResponseCode = httpResponseCode;
		}
		/**
		 * Splits at the first colon: "E1:bad:input" gives code "E1" and description "bad:input".
		 * Text with no colon becomes the whole code, with an empty description.
		 */
		public static final ZICErrorCode newInstance(String msg)
		{
			int index = msg.indexOf(":");
			if (index == -1)
			{
				return new ZICErrorCode(msg, "");
			} else
			{
				return new ZICErrorCode(msg.substring(0, index), msg.substring(index + 1, msg.length()));
			}
		}
		public static ZICErrorCode newInstance(String code,String description) {
			return newInstance(code, description, -1);
		}
		public static ZICErrorCode newInstance(String code,String description,int httpResponseCode) {
			return new ZICErrorCode(code, description, httpResponseCode);
		}

		@Override
		public final String toString()
		{
			// Example: code "G101" with HTTP code 500 prints "G101:General Runtime Error:500".
			return code + ":" + description + (hasHttpResponseCode()? ":"+getHttpResponseCode() : "");
		}

		public final String getErrorCode()
		{
			return code;
		}

		public final String getDescription()
		{
			return description;
		}

		public final int getHttpResponseCode()
		{
			return httpResponseCode;
		}

		public final boolean hasHttpResponseCode()
		{
			return httpResponseCode != -1;
		}
		
		public static final ZICErrorCode G101 = new ZICErrorCode("G101", "General Runtime Error");
		public static final ZICErrorCode G102 = new ZICErrorCode("G102", "General Error");
		public static final ZICErrorCode ZIC101 = new ZICErrorCode("ZIC101", "ZIC Package could not be determined");
		public static final ZICErrorCode ZIC102 = new ZICErrorCode("ZIC102", "ZIC Handler could not be inited");
		public static final ZICErrorCode ZIC103 = new ZICErrorCode("ZIC103", "ZIC Handler not found");
	}
}
