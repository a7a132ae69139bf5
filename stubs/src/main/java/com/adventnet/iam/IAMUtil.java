// Stand-in for the host's IAMUtil.
package com.adventnet.iam;

public final class IAMUtil {

	private IAMUtil() {
	}

	/** -1 when the value is not a number. */
	public static int getInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
