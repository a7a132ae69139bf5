/*
 * Turns instrumentation on through zic.instrumentation.enabled and records each checkout that
 * RedisConnectionCall logs. It checks that the node's pooled clients come back as WrappedJedis,
 * reuse one server connection and are logged only for the node in use.
 */
package com.zoho.zic.za.cache.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.zic.za.ZaPools;
import com.zoho.zic.za.cache.CacheKey;
import com.zoho.zic.za.cache.CacheUtil;
import com.zoho.zic.za.cache.redis.impl.JedisNodeImpl;
import com.zoho.zic.za.jedis.Jedis;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/** With the host's instrumentation on, pooled clients come wrapped, stay pooled and are timed per node. */
public class InstrumentationTest {
	private final Logger calls = Logger.getLogger(RedisConnectionCall.class.getName());
	private final Set<String> checkouts = ConcurrentHashMap.newKeySet();
	private final Handler recorder = new Handler() {
		@Override
		public void publish(LogRecord record) {
			// Parameters 1 and 2 of each record are the pool-qualified node name and the database;
			// the Set keeps one entry per distinct pair.
			checkouts.add(record.getParameters()[1] + " db=" + record.getParameters()[2]);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@After
	public void tearDown() {
		calls.removeHandler(recorder);
		// Clears the switch so other tests in the same JVM do not see it.
		System.clearProperty("zic.instrumentation.enabled");
	}

	@Test
	public void wrappedClientsRunOnThePooledConnection() throws Exception {
		System.setProperty("zic.instrumentation.enabled", "true");
		calls.addHandler(recorder);
		// nodeA takes every key but the last hash; nodeB, built after it, is on another database
		ZaPools.write("za_instr", ZaPools.node("nodeA", "database=5,maxactive=1,maxwaitmillis=200", 0, Long.MAX_VALUE - 1),
				ZaPools.node("nodeB", "database=6", Long.MAX_VALUE - 1, Long.MAX_VALUE));
		// nodeA allows one connection with a 200 ms wait, so a client that was not handed back
		// would block a later set, get or getResource.
		JedisNodeImpl node = (JedisNodeImpl) CacheUtil.getRedisNode("ZaInstrSvc", "za_instr", new CacheKey("i"));
		for (int i = 0; i < 3; i++) {
			assertTrue(node.set("za:i", "v" + i));
			assertEquals("v" + i, node.get("za:i"));
		}
		node.del("za:i");
		Jedis first = node.getResource();
		assertTrue(first instanceof WrappedJedis);
		long id = first.clientId();
		first.close();
		Jedis second = node.getResource();
		// The same client id means the second checkout reused the first one's connection.
		assertEquals(id, second.clientId().longValue());
		second.close();
		assertEquals(Set.of("za_instr_nodeA db=5"), checkouts);
	}
}
