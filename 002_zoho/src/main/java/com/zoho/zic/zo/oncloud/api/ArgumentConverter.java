package com.zoho.zic.zo.oncloud.api;

import com.zoho.iam.zic.api.ZICProxyProto.Arg;
import com.zoho.iam.zic.api.ZICProxyProto.ObjectValue;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.Message;
import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.oncloud.api.APIConstants.ArgClass;
import com.zoho.zic.zo.oncloud.api.APIConstants.ArgType;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Argument converter is used to convert between java object and protobuf object for RPC arguments and return values
 * </p> 
 */
public abstract class ArgumentConverter
{
	private static final String BUILDER_METHOD_NAME = "newBuilder";
	private static final Logger LOGGER = Logger.getLogger(ArgumentConverter.class.getName());

	/**
	 * 
	 * @param obj The value to be converted to {@link ObjectValue} protobuf object.
	 * 
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getString(Object obj)
	{
		// String.valueOf means a null obj is sent as the four-letter text "null", not as an empty
		// value.
		return ObjectValue.newBuilder().setStringValue(String.valueOf(obj)).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to String java object.
	 * 
	 * @param obj The value to be converted to String java object.
	 * 
	 * @return String java object.
	 */
	public final String getStringValue(ObjectValue obj)
	{
		return obj.getStringValue();
	}
	
	/**
	 * 
	 * @param obj The value to be converted to {@link ObjectValue} protobuf object.
	 * 
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getBoolean(Object obj)
	{
		// Unboxing cast: a null obj throws NullPointerException and a non-Boolean a
		// ClassCastException; the numeric getters below behave the same way for their types.
		return ObjectValue.newBuilder().setBooleanValue((Boolean)obj).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to Boolean java object.
	 * 
	 * @param obj The value to be converted to Boolean java object.
	 * 
	 * @return Boolean java object.
	 */
	public final Boolean getBooleanValue(ObjectValue obj)
	{
		return obj.getBooleanValue();
	}
	
	/**
	 * @param obj The value to be converted to {@link ObjectValue} protobuf object.
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getInt(Object obj)
	{
		return ObjectValue.newBuilder().setIntegerValue((Integer)obj).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to integer java object.
	 * 
	 * @param obj The value to be converted to integer java object.
	 * 
	 * @return integer java object.
	 */
	public final int getIntValue(ObjectValue obj)
	{
		return obj.getIntegerValue();
	}
	
	/**
	 * @param obj The value to be converted to {@link ObjectValue} protobuf object.
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getLong(Object obj)
	{
		return ObjectValue.newBuilder().setLongValue((Long)obj).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to long java object.
	 * 
	 * @param obj The value to be converted to long java object.
	 * 
	 * @return long java object.
	 */
	public final long getLongValue(ObjectValue obj)
	{
		return obj.getLongValue();
	}
	
	/**
	 * @param obj The value to be converted to {@link ObjectValue} protobuf object.
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getFloat(Object obj)
	{
		return ObjectValue.newBuilder().setFloatValue((Float)obj).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to float java object.
	 * 
	 * @param obj The value to be converted to float java object.
	 * 
	 * @return float java object.
	 */
	public final float getFloatValue(ObjectValue obj)
	{
		return obj.getFloatValue();
	}
	
	/**
	 * @param obj The value to be converted to {@link ObjectValue} protobuf object.
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getDouble(Object obj)
	{
		return ObjectValue.newBuilder().setDoubleValue((Double)obj).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to double java object.
	 * 
	 * @param obj The value to be converted to double java object.
	 * 
	 * @return double java object.
	 */
	public final double getDoubleValue(ObjectValue obj)
	{
		return obj.getDoubleValue();
	}
	
	/**
	 * @param arg The value to be converted to {@link ObjectValue} protobuf object.
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getByteArray(Object arg)
	{
		return ObjectValue.newBuilder().setByteValue(ByteString.copyFrom((byte [])arg)).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to byte[] java object.
	 * 
	 * @param arg The value to be converted to byte[] java object.
	 * 
	 * @return byte[] java object.
	 */
	public final byte[] getByteArrayValue(ObjectValue arg)
	{
		return arg.getByteValue().toByteArray();
	}
	/**
	 * @param arg The value to be converted to {@link ObjectValue} protobuf object.
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getMessage(Object arg)
	{	
		// Messages share the byteValue field with byte arrays; only the class type and class name
		// on the Arg tell the receiver to rebuild a message.
		return ObjectValue.newBuilder().setByteValue(((Message)arg).toByteString()).build();
	}
	
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to Protocol Buffer Message java object.
	 * 
	 * @param className Class name of the protobuf file.
	 * @param arg The value to be converted to Protocol Buffer Message java object.
	 * 
	 * @return Protocol Buffer Message java object.
	 * 
	 * @throws ZICAPIException 
	 */
	@SuppressWarnings("unchecked")
	public final Message getMessageValue(String className, ObjectValue arg) throws ZICAPIException
	{
		try
		{
			// Rebuilds through the static newBuilder of the named class; an unknown class, a
			// missing newBuilder or bad bytes all become ARG101 with the cause kept.
			Class<Message> proto = (Class<Message>)Class.forName(className);
			Method newBuilderMethod = proto.getDeclaredMethod(BUILDER_METHOD_NAME);
			Message.Builder builder = (Message.Builder)newBuilderMethod.invoke(proto);
			return builder.mergeFrom(arg.getByteValue()).build();
		}
		catch(Exception e)
		{
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG101, e);
		}
	}
	
	/**
	 * 
	 * @param arg The value to be converted to {@link ObjectValue} protobuf object.
	 * 
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getJSONObject(Object arg)
	{
		return ObjectValue.newBuilder().setStringValue(((JSONObject)arg).toString()).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to JSON object.
	 * 
	 * @param arg The value to be converted to JSON object.
	 * 
	 * @return JSON object
	 * 
	 * @throws ZICAPIException
	 */
	public final JSONObject getJSONObjectValue(ObjectValue arg) throws ZICAPIException
	{
		try
		{
			return new JSONObject(arg.getStringValue());	
		}
		catch(Exception e)
		{
			// The raw text is logged only at FINE, and ARG105 is thrown without the parse
			// exception as cause.
			LOGGER.log(Level.FINE, "@@@JSON String : {0}", arg.getStringValue());
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG105);
		}
	}
	
	/**
	 * 
	 * @param arg The value to be converted to {@link ObjectValue} protobuf object. 
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getJSONArray(Object arg)
	{
		return ObjectValue.newBuilder().setStringValue(((JSONArray)arg).toString()).build();
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to JSON array.
	 * 
	 * @param arg The value to be converted to JSON array.
	 * 
	 * @return JSON array
	 * 
	 * @throws ZICAPIException
	 */
	public final JSONArray getJSONArrayValue(ObjectValue arg) throws ZICAPIException
	{
		try
		{
			return new JSONArray(arg.getStringValue());	
		}
		catch(Exception e)
		{
			LOGGER.log(Level.FINE, "@@@JSON String : {0}", arg.getStringValue());
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG105);
		}
	}
	
	/**
	 * 
	 * Converts the given {@link ObjectValue} protobuf object to enum java object.
	 * 
	 * @param className Class name of enum file.
	 * @param arg The value to be converted to enum java object.
	 * 
	 * @return enum java object.
	 * 
	 * @throws ZICAPIException
	 */
	public final Object getEnum(String className, ObjectValue arg) throws ZICAPIException
	{
		try
		{
			// The string value is taken as the name of a static field, read with get(null); a name
			// with no matching constant ends as ARG102.
			return Class.forName(className).getDeclaredField(arg.getStringValue()).get(null);
		}
		catch(Exception e)
		{
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG102, e);
		}
	}
	
	/**
	 * 
	 * @param argClass {@link ArgClass} object.
	 * @param obj Value to be converted to {@link ObjectValue} proto object.
	 * 
	 * @return {@link ObjectValue} protobuf object.
	 */
	public final ObjectValue getValue(ArgClass argClass, Object obj)
	{
		// ENUM, STRING, UNKNOWN and any other class not listed are sent as String.valueOf text;
		// getEnum later resolves that text as a field name.
		switch(argClass)
		{
			case BYTEARRAY : return getByteArray(obj);
			case INTEGER : return getInt(obj);
			case LONG : return getLong(obj);
			case FLOAT : return getFloat(obj);
			case DOUBLE : return getDouble(obj);
			case BOOLEAN : return getBoolean(obj);
			case MESSAGE : return getMessage(obj);
			case JSONOBJECT : return getJSONObject(obj);
			case JSONARRAY : return getJSONArray(obj);
			default : return getString(obj);
		}
	}
	
	
	/**
	 * Converts the objects into a list of {@link ObjectValue}
	 * 
	 * @param argClass
	 * @param objs
	 * @return List of {@link ObjectValue}
	 */
	public final List<ObjectValue> getRepeatedValue(ArgClass argClass, Object [] objs)
	{
		// objs must not be null; every element is converted with the one argClass, which callers
		// take from the first element, so an element of another type fails its cast.
		List<ObjectValue> list = new ArrayList<>(objs.length);
		
		for(Object obj : objs)
		{
			list.add(getValue(argClass,obj));
		}
		
		return list;
	}
	
    /**
     * byte[] is not an Object[], so it travels as one NORMAL value; other primitive arrays fall
     * through to the last branch.
     */
    public final Arg convertToArg(Object arg) throws ZICAPIException
	{
		Arg.Builder builder = Arg.newBuilder();
		
		if(arg == null)
		{
			builder.setArgType(ArgType.NULL.getType()).build();
		}
		else if(arg instanceof byte[])
		{
			builder.setArgType(ArgType.NORMAL.getType()).setClassType(ArgClass.BYTEARRAY.getType()).setValue(getByteArray(arg)).build();
		}
		else if(arg instanceof Object[])
		{
			builder.setArgType(ArgType.ARRAY.getType());
			
			Object [] argArr = (Object [])arg; 
			
			if(argArr.length == 0)
			{
				// An empty array keeps its component type so the receiver can build a typed
				// zero-length array, e.g. new Integer[0] gives "java.lang.Integer".
				builder.setClassType(ArgClass.EMPTY.getType()).setClassName(argArr.getClass().getComponentType().getName());
			}
			else
			{
				// The element type comes from the first element only; a second entry, when
				// present, is the class name to send.
				Object[] arr = ArgClass.getArgClass(argArr[0]);
				
				ArgClass argClass = (ArgClass)arr[0];
				
				String className = null;
				
				if(arr.length == 2)
				{
					className = (String)arr[1];
				}
				else
				{
					// With no class name from getArgClass, the declared component type is used,
					// e.g. a String[] gives "java.lang.String".
					className = argArr.getClass().getComponentType().getName();
				}
								
				builder.setClassType(argClass.getType()).setClassName(className);
			
				builder.addAllArrayValue(getRepeatedValue(argClass,argArr));
			}
		}
		else if(arg instanceof Collection)
		{
			Object [] argColl = ((Collection<?>)arg).toArray();
			
			if(argColl.length == 0)
			{
				builder.setArgType(ArgType.COLLECTION.getType()).setClassType(ArgClass.EMPTY.getType());
			}
			else 
			{
				Object[] arr = ArgClass.getArgClass(argColl[0]);
				
				String className = null;
				
				ArgClass argClass = (ArgClass)arr[0];
				
				if(arr.length == 2)
				{
					className = (String)arr[1];
				}
				
				builder.setArgType(ArgType.COLLECTION.getType()).setClassType(argClass.getType()).addAllArrayValue(getRepeatedValue(argClass, argColl));
								
				if(className != null)
				{
					builder.setClassName(className);
				}
			}
		}
		else if(arg instanceof Map)
		{
			builder.setArgType(ArgType.MAP.getType());
			
			Map<Object, Object> map = (Map<Object, Object>)arg;
			
			ArgClass argClass = null;
			ArgClass valueArgClass = null;
			String valueClassName = null;
			
			if(map.isEmpty())
			{
				builder.setClassType(ArgClass.EMPTY.getType());
			}
			else
			{
				for(Entry<Object, Object> entry : map.entrySet())
				{
					if(argClass == null)
					{
						argClass = (ArgClass)ArgClass.getArgClass(entry.getKey())[0];
						
						// Only String, Integer and Long keys are accepted, and only the first
						// entry's key is checked.
						if(argClass != ArgClass.STRING && argClass != ArgClass.INTEGER && argClass != ArgClass.LONG)
						{
							throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG103);
						}
						
						builder.setClassType(argClass.getType());
					}
					
					if(valueArgClass == null)
					{
						Object[] arr = ArgClass.getArgClass(entry.getValue());
						
						valueClassName = null;
						
						valueArgClass = (ArgClass)arr[0];
						
						if(arr.length == 2)
						{
							valueClassName = (String)arr[1];
						}
						
						if(valueClassName != null)
						{
							builder.setClassName(valueClassName);
						}
						else
						{
							// With no class name, the numeric class type is stored as decimal
							// text; getObject parses it back with ZICUtil.getInt.
							builder.setClassName(String.valueOf(valueArgClass.getType()));
						}
					}
					
					switch(argClass)
					{
						case STRING : builder.putStringMapValue(String.valueOf(entry.getKey()), getValue(valueArgClass, entry.getValue()));
									  break;
						// Keys are re-parsed from their text, so a later key whose text is not an
						// integer throws NumberFormatException.
						case INTEGER : builder.putIntMapValue(Integer.parseInt(String.valueOf(entry.getKey())),getValue(valueArgClass, entry.getValue()));
									   break;
						// Long keys go into the floatMapValue field, and getObject reads LONG maps
						// from that same field, so both sides must change together.
						case LONG : builder.putFloatMapValue(Long.parseLong(String.valueOf(entry.getKey())),getValue(valueArgClass, entry.getValue()));
									   break;
					}
				}
			}
		}
		else
		{
			Object[] arr = ArgClass.getArgClass(arg);
			
			String className = null;
			
			ArgClass argClass = (ArgClass)arr[0];
			
			if(arr.length == 2)
			{
				className = (String)arr[1];
			}
		
			builder.setArgType(ArgType.NORMAL.getType()).setClassType(argClass.getType());
			
			// UNKNOWN classes go through the subclass hook, which receives the class name from
			// getArgClass.
			if(argClass == ArgClass.UNKNOWN)
			{
				builder.setValue(getCustomValue(className, arg));
			}
			else
			{
				builder.setValue(getValue(argClass, arg));
			}
			
			if(className != null)
			{
				builder.setClassName(className);
			}
		}
		
		return builder.build();
	}
	
	/**
	 * Parse the argClass with value templates
	 * 
	 * @param argClass
	 * @param className
	 * @param obj
	 * @return Object
	 * @throws ZICAPIException
	 */
	public final Object getValue(ArgClass argClass, String className, ObjectValue obj) throws ZICAPIException
	{
		switch(argClass)
		{
			case BYTEARRAY : return getByteArrayValue(obj);
			case INTEGER : return getIntValue(obj);
			case LONG : return getLongValue(obj);
			case FLOAT : return getFloatValue(obj);
			case DOUBLE : return getDoubleValue(obj);
			case BOOLEAN : return getBooleanValue(obj);
			case MESSAGE :  return getMessageValue(className, obj);
			case JSONOBJECT : return getJSONObjectValue(obj);
			case JSONARRAY : return getJSONArrayValue(obj);
			case ENUM : return getEnum(className, obj);
			case STRING : return getStringValue(obj);
			// EMPTY yields a bare Object placeholder, not a typed value.
			case EMPTY : return new Object();
			case UNKNOWN : return convertCustomValue(className, obj);
		default : return null;
		}
	}
	
	
	
	/**
	 * Parse the list of value templates to the array
	 * 
	 * @param <T>
	 * @param argClass
	 * @param objs
	 * @return array of the converted values
	 * @throws ZICAPIException
	 */
	public final <T> T[] getRepeatedValue(ArgClass argClass, String valueClassName, List<ObjectValue> objs) throws ZICAPIException
	{
		String className = valueClassName;
		
		// Without a valid valueClassName, the component type falls back to argClass's own class
		// name; each element still gets the original valueClassName.
		if(!ZICUtil.isValid(valueClassName))
		{
			className = argClass.getClassName();
		}
		
		try
		{
			if(objs == null)
			{
				// A null list gives a zero-length array of the component type, which is how EMPTY
				// arrays come back.
				return (T[])Array.newInstance(Class.forName(className),0);
			}
			
			T [] returnValue = (T[]) Array.newInstance(Class.forName(className),objs.size());

			for(int i = 0; i < objs.size(); i++)
			{
				returnValue[i] = (T)getValue(argClass, valueClassName, objs.get(i));
			}
			
			return returnValue;
		}
		catch(ZICAPIException apie)
		{
			// Conversion errors from the elements keep their own ARG code instead of being wrapped
			// as ARG104.
			throw apie;
		}
		catch(Exception e)
		{
			throw new ZICAPIException(ZICAPIException.ZICAPIErrorCode.ARG104, e);
		}
	}

	/**
	 * Converts protobuf arg to their respective java object.
	 * 
	 * @param arg protobuf arg object.
	 * 
	 * @return respective java object.
	 * 
	 * @throws ZICAPIException 
	 */
	public final Object getObject(Arg arg) throws ZICAPIException
	{
		// Checked before reading the class type, since a NULL arg carries none.
		if(arg.getArgType() == ArgType.NULL.getType())
		{
			return null;
		}
		
		ArgClass argClass = ArgClass.valueOf(arg.getClassType());
		
		if(arg.getArgType() == ArgType.ARRAY.getType())
		{
			//arg class as EMPTY will contain className as component type of array, eg : for an 'Integer' array className will be 'java.lang.Integer'
			if(argClass == ArgClass.EMPTY)
			{
				return getRepeatedValue(argClass, arg.getClassName(), null);
			}
			
			return getRepeatedValue(argClass, arg.getClassName(),arg.getArrayValueList());
		}
		else if(arg.getArgType() == ArgType.COLLECTION.getType())
		{
			// Any Collection comes back as an ArrayList, whatever its original type.
			Collection toReturn = new ArrayList<>();
			
			if(argClass != ArgClass.EMPTY)
			{
				for(ObjectValue obj : arg.getArrayValueList())
				{
					toReturn.add(getValue(argClass, arg.getClassName(), obj));
				}
			}
			
			return toReturn;
		}
		else if(arg.getArgType() == ArgType.MAP.getType())
		{
			if(argClass == ArgClass.EMPTY)
			{
				return new HashMap<Object, Object>();
			}
			else
			{
				Map toReturn = new HashMap<Object, Object>();
				
				if(argClass != ArgClass.EMPTY)
				{
					String className = arg.getClassName();
					
					// A className holding a number is the class type code written by convertToArg;
					// -1 means it is a real class name.
					int type = ZICUtil.getInt(className);
					
					ArgClass valueType = ArgClass.UNKNOWN;
					
					if(type != -1)
					{
						valueType = ArgClass.valueOf(type);
						className = valueType.getClassName();
					}
					else
					{
						// A real class name comes only with MESSAGE, ENUM and UNKNOWN values (see
						// ArgClass.getArgClass).
						try
						{
							Class<?> valueClass = Class.forName(className);
							valueType = Message.class.isAssignableFrom(valueClass) ? ArgClass.MESSAGE : Enum.class.isAssignableFrom(valueClass) ? ArgClass.ENUM : ArgClass.UNKNOWN;
						}
						catch(ClassNotFoundException e)
						{
							// A class unknown here stays UNKNOWN, for convertCustomValue.
						}
					}
					
					switch(argClass)
					{
						case STRING : Map<String,ObjectValue> argMap = arg.getStringMapValueMap();
									  for(String key : argMap.keySet())
									  {
										  toReturn.put(key, getValue(valueType,className,argMap.get(key)));
									  }
									  break;
						case INTEGER : Map<Integer,ObjectValue> intArgMap = arg.getIntMapValueMap();
									   for(Integer key : intArgMap.keySet())
									   {
										   toReturn.put(key, getValue(valueType,className,intArgMap.get(key)));
									   }
									   break;
						case LONG : Map<Long,ObjectValue> longArgMap = arg.getFloatMapValueMap();
									   for(Long key : longArgMap.keySet())
									   {
										   toReturn.put(key, getValue(valueType,className,longArgMap.get(key)));
									   }
									   break;
					}
				}
				
				return toReturn;
			}
		}
		else if(arg.getArgType() == ArgType.NORMAL.getType())
		{
			return getValue(argClass, arg.getClassName(), arg.getValue());
		}
		
		// Unrecognised arg types give null, the same as a NULL arg.
		return null;
	}
	
	/**
	 * 
	 * Method to override the default behavior of argument conversion.
	 * 
	 * @param className The class name of the Custom object.
	 * @param arg Custom object to be converted to protobuf object.
	 * 
	 * @return {@link ObjectValue} protobuf value.
	 */
	public abstract ObjectValue getCustomValue(String className, Object arg);
	
	/**
	 * 
	 * Method to override the default behavior of return conversion.
	 * 
	 * @param className The class name of the Custom object.
	 * @param val {@link ObjectValue} protobuf value.
	 * 
	 * @return custom object.
	 */
	public abstract Object convertCustomValue(String className, ObjectValue val);
}
