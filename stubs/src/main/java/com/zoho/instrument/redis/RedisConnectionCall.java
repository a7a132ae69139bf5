// Stand-in for the host's RedisConnectionCall: times a connection checkout and logs it, with the
// node's ip and name and the database, to the logger of this class.
package com.zoho.instrument.redis;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class RedisConnectionCall {

	private static final Logger LOGGER = Logger.getLogger(RedisConnectionCall.class.getName());

	private final String ip;
	private final String name;
	private final int db;
	private long startNanos;

	private RedisConnectionCall(String ip, String name, int db) {
		this.ip = ip;
		this.name = name;
		this.db = db;
	}

	public static RedisConnectionCall newInstance(String ip, String name, int db) {
		return new RedisConnectionCall(ip, name, db);
	}

	public void start() {
		startNanos = System.nanoTime();
	}

	public void complete() {
		LOGGER.log(Level.INFO, "checkout {0} {1} db={2} took {3} us", new Object[] { ip, name, db, (System.nanoTime() - startNanos) / 1000 });
	}

	public void complete(Exception e) {
		LOGGER.log(Level.WARNING, "checkout {0} {1} db={2} failed after {3} us: {4}", new Object[] { ip, name, db, (System.nanoTime() - startNanos) / 1000, e });
	}
}
