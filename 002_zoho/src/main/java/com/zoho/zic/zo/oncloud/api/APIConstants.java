/*
 * Shared constants for a remote-invocation client: the system-authorization header name, form
 * parameter names, the default invoker path, a charset, response status codes, a protocol choice
 * and tags that classify call arguments. ArgClass maps a Java value to a numeric tag, adding the
 * runtime class name where the tag alone cannot identify the type, and turns a tag back into a
 * constant.
 */
package com.zoho.zic.zo.oncloud.api;

import com.zoho.protobuf.Message;

import org.json.JSONArray;
import org.json.JSONObject;

public interface APIConstants {

	String SYSTEM_AUTHORIZATION = "ZS-SystemAuthorization";
	String INVOKER_PARAM_NAME = "invoker";
	String AGENT_PARAM_NAME = "agent";
	String DEFAULT_INVOKER_URL_SUFFIX = "/invoker";

	/**
	 * APIProxy decodes the serialized request bytes with this charset, which maps each byte to one
	 * character, before URL-encoding them into the form body.
	 */
	String ENCODING = "ISO-8859-1";

	public enum ArgType {
		NULL(0), NORMAL(1), ARRAY(2), COLLECTION(3), MAP(4);

		int type;

		ArgType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	public class ResponseStatus {
		/**
		 * APIProxy.processResponse compares the response status with ERROR to decide whether to
		 * run error handling before reading the return value.
		 */
		public static final int SUCCESS = 1;
		public static final int ERROR = 2;
	}

	public enum APIProtocol {
		HTTP1, HTTP2
	}

	enum ArgClass {
		/**
		 * Each constant carries a numeric tag. className is set only on the constants built with
		 * two arguments, taken from Class.getName (for example "int" for INTEGER), and is null for
		 * the rest.
		 */
		EMPTY(0), BYTEARRAY(1, Byte.class.getName()), INTEGER(2, int.class.getName()), LONG(3, long.class.getName()), FLOAT(4,
				float.class.getName()), DOUBLE(5,
						double.class.getName()), STRING(6, String.class.getName()), BOOLEAN(7, boolean.class.getName()),

		MESSAGE(8), ENUM(9), JSONOBJECT(10), JSONARRAY(11), UNKNOWN(12);

		int type;
		String className;

		public String getClassName() {
			return this.className;
		}

		ArgClass(int type) {
			this(type, null);
		}

		ArgClass(int type, String className) {
			this.type = type;
			this.className = className;
		}

		public int getType() {
			return this.type;
		}

		/**
		 * Linear scan over all constants; a tag that matches none, such as 99, yields UNKNOWN
		 * rather than an exception.
		 */
		public static ArgClass valueOf(int type) {
			for (ArgClass arg : ArgClass.values()) {
				if (arg.getType() == type) {
					return arg;
				}
			}
			return UNKNOWN;
		}

		/**
		 * Checks run in order: byte[], Message, Enum and the JSON types first, then a match on the
		 * class name. The first element is the tag; MESSAGE, ENUM and UNKNOWN add the runtime
		 * class name. For example Integer 5 gives {INTEGER}, while a java.util.Date gives
		 * {UNKNOWN, "java.util.Date"}.
		 */
		public static Object[] getArgClass(Object arg) {
			if (arg instanceof byte[]) {
				return new Object[] { BYTEARRAY };
			} else if (arg instanceof Message) {
				return new Object[] { MESSAGE, arg.getClass().getName() };
			} else if (arg instanceof Enum) {
				return new Object[] { ENUM, arg.getClass().getName() };
			} else if (arg instanceof JSONObject) {
				return new Object[] { JSONOBJECT };
			} else if (arg instanceof JSONArray) {
				return new Object[] { JSONARRAY };
			} else {
				String type = arg.getClass().getName();
				if (String.class.getName().equals(type)) {
					return new Object[] { STRING };
				} else if (int.class.getName().equals(type) || Integer.class.getName().equals(type)) {
					return new Object[] { INTEGER };
				} else if (long.class.getName().equals(type) || Long.class.getName().equals(type)) {
					return new Object[] { LONG };
				} else if (float.class.getName().equals(type) || Float.class.getName().equals(type)) {
					return new Object[] { FLOAT };
				} else if (double.class.getName().equals(type) || Double.class.getName().equals(type)) {
					return new Object[] { DOUBLE };
				} else if (boolean.class.getName().equals(type) || Boolean.class.getName().equals(type)) {
					return new Object[] { BOOLEAN };
				} else {
					return new Object[] { UNKNOWN, arg.getClass().getName() };
				}
			}
		}
	}
}
