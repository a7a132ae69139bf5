package com.zoho.zic.zo.oncloud.api;

import com.zoho.iam.zic.api.ZICProxyProto.ObjectValue;

/**
 * <p>
 * Default argument converter is used to convert between java object and protobuf object for RPC arguments and return values
 * Custom objects are converted as strings.
 * </p> 
 */
public final class DefaultArgumentConverter extends ArgumentConverter 
{
	/**
	 * 
	 * @param className The class name for building the object.
	 * @param arg The custom object to be converted to protobuf object.
	 * 
	 * @return {@link ObjectValue} protobuf object.
	 */
	@Override
	public ObjectValue getCustomValue(String className, Object arg) 
	{ 
		// Custom objects are sent as String.valueOf text, so null becomes "null"; className is not
		// used.
		return ObjectValue.newBuilder().setStringValue(String.valueOf(arg)).build();
	}

	/**
	 * 
	 * @param className The class name for building the object.
	 * @param val The protobuf {@link ObjectValue} object to be converted to java object.
	 * 
	 * @return java object.
	 */
	@Override
	public Object convertCustomValue(String className, ObjectValue val) 
	{
		// Returns the stored text as is, so callers receive a String rather than an instance of
		// className.
		return val.getStringValue();
	}
}
