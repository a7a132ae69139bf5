package com.zoho.zic.zo.oncloud.api;

import com.zoho.iam.zic.api.ZICProxyProto.APIResponse.ErrorResponse;
import com.zoho.zic.zo.ZICException;

/**
 * {@link ZICException} for handling API Exceptions.
 * 
 *
 */
public class ZICAPIException extends ZICException
{
	private static final long serialVersionUID = 6544492802801622144L;

	/**
	 * 
	 * @param code The error code of the RPC or API exception.
	 */
	public ZICAPIException(ZICAPIErrorCode code)
	{
		// Same as passing a null cause and null info.
		this(code, null);
	}
	
	/**
	 * 
	 * @param code The error code of the RPC or API exception.
	 * @param th The cause of the exception.
	 */
	public ZICAPIException(ZICAPIErrorCode code, Throwable th)
	{
		this(code, th, null);
	}
	/**
	 * 
	 * @param code The error code of the RPC or API exception.
	 * @param th The cause of the exception.
	 * @param info The error info of the RPC or API exception.
	 */
	public ZICAPIException(ZICAPIErrorCode code, Throwable th, String info)
	{
		super(code, th, info);
	}
	
	/**
	 * 
	 * Returns the error response from the exception.
	 * 
	 * @return {@link ErrorResponse} protobuf object.
	 */
	public ErrorResponse getErrorResponse()
	{
		return getErrorResponse(this);
	}
	
	/**
	 * 
	 * Returns the error response from the exception.
	 * 
	 * @param ze The exception {@link ZICException}.
	 * 
	 * @return {@link ErrorResponse} protobuf object.
	 */
	public static ErrorResponse getErrorResponse(ZICException ze)
	{
		// The receiving side rebuilds the code with toErrorCode, which splits this code text at
		// its first ':'.
		return ErrorResponse.newBuilder().setErrorCode(ze.getCode().toString()).setErrorMessage(ze.getErrorMessage()).build();
	}
	
	/**
	 * 
	 * Parses the error response and throws ZICAPIException.
	 * 
	 * @param resp The error response {@link ErrorResponse}.
	 * 
	 * @throws ZICAPIException
	 */
	public static void handleErrorResponse(ErrorResponse resp) throws ZICAPIException
	{
		// A null response means no error, so this returns normally.
		if(resp == null)
		{
			return;
		}
		// The rebuilt code is a new instance, so an identity check against the constants below
		// never matches; compare the code text instead.
		throw new ZICAPIException(ZICAPIErrorCode.toErrorCode(resp.getErrorCode()), null, resp.getErrorMessage());
	}
	
	/**
	 * Error code class.Contains the error code and error message.
	 * 
	 * 
	 */
	public static class ZICAPIErrorCode extends ZICErrorCode
	{		
		protected ZICAPIErrorCode(String code, String description)
		{
			super(code, description);
		}
		
		/**
		 * Only reachable through setResponseCode, which copies code and description into a new
		 * instance.
		 */
		private ZICAPIErrorCode(String code, String description, int httpResponseCode)
		{
			super(code, description, httpResponseCode);
		}
		
		/**
		 * 
		 * Returns the specific error code.
		 * 
		 * @param msg Message consist of error code and error message.
		 * 
		 * @return specific {@link ZICAPIErrorCode}.
		 */
		public static ZICAPIErrorCode toErrorCode(String msg)
		{
			// Splits at the first colon only, e.g. "ARG105:Invalid JSON" gives code "ARG105" and
			// description "Invalid JSON"; later colons stay in the description.
			int index = msg.indexOf(":");
			
			if(index == -1)
			{
				// With no colon, the whole text becomes the code and the description is empty.
				return new ZICAPIErrorCode(msg, "");
			}
			
			return new ZICAPIErrorCode(msg.substring(0, index), msg.substring(index+1, msg.length()));
		}
		
		public ZICAPIErrorCode setResponseCode(int httpResponseCode)
		{
			// Returns a new instance, so the shared constants are never altered.
			return new ZICAPIErrorCode(code, description, httpResponseCode);
		}
		
		public static final ZICAPIErrorCode API100 = new ZICAPIErrorCode("API100", "General Error");
		
		public static final ZICAPIErrorCode API101 = new ZICAPIErrorCode("API101", "Server connection failed");
		
		public static final ZICAPIErrorCode API102 = new ZICAPIErrorCode("API102", "Protocol not supported");
		
		public static final ZICAPIErrorCode API103 = new ZICAPIErrorCode("API103", "ISCSignature not present");
		
		/**
		 * If conversion to a protobuf message failed.
		 */
		public static final ZICAPIErrorCode ARG101 = new ZICAPIErrorCode("ARG101", "Could not convert to proto");
	
		/**
		 * If enum conversion failed.
		 */
		public static final ZICAPIErrorCode ARG102 = new ZICAPIErrorCode("ARG102", "Enum conversion failed");
		
		/**
		 * Only String, Integer and Long are allowed for Map as key.
		 */
		public static final ZICAPIErrorCode ARG103 = new ZICAPIErrorCode("ARG103", "Map Key type not supported");
		
		/**
		 * If array conversion failed.
		 */
		public static final ZICAPIErrorCode ARG104 = new ZICAPIErrorCode("ARG104", "Array conversion failed");
		
		/**
		 * If JSON not properly formed.
		 */
		public static final ZICAPIErrorCode ARG105 = new ZICAPIErrorCode("ARG105", "Invalid JSON");
		
		/**
		 * If response conversion failed.
		 */
		public static final ZICAPIErrorCode ARG106 = new ZICAPIErrorCode("ARG106", "Response conversion failed");
		
		public static final ZICAPIErrorCode ARG107 = new ZICAPIErrorCode("ARG107", "Request Argument conversion failed");
	}
}
