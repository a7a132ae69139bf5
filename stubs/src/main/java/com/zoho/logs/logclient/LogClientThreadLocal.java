// Stand-in for the host's LogClientThreadLocal: a request id per thread, never null.
package com.zoho.logs.logclient;

import java.util.UUID;

public final class LogClientThreadLocal {

	private static final ThreadLocal<String> REQUEST_ID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString());

	private LogClientThreadLocal() {
	}

	public static String getRequestID() {
		return REQUEST_ID.get();
	}
}
