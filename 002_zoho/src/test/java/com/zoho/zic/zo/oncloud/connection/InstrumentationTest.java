/*
 * Turns on the setting zic.instrumentation.enabled, which IAMZICHandlerImpl reads, and runs
 * commands through a one-node pool. The test checks that the connections handed out are
 * WrappedJedis and go back to the pool after use.
 */
package com.zoho.zic.zo.oncloud.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.jedis.v448.Jedis;
import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.CacheUtil;
import com.zoho.zic.zo.cache.ZICCacheClusterNode;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;
import com.zoho.zic.zo.connection.JedisConnection;

import org.junit.After;
import org.junit.Test;

/** With the host's instrumentation flag on, pooled connections come wrapped and stay pooled. */
public class InstrumentationTest {

	@After
	public void tearDown() {
		System.clearProperty("zic.instrumentation.enabled");
		// Dropping the pool means a later test does not reuse connections built while
		// instrumentation was on.
		CacheUtil.clearPool("TestSvc", "instpool");
	}

	@Test
	public void commandsRunOnWrappedPooledConnectionsThatGoBack() throws Exception {
		System.setProperty("zic.instrumentation.enabled", "true");
		// maxactive=1 allows a single active connection, so the three rounds below only pass if
		// each command gives its connection back within the 500 ms wait.
		String pool = RedisTestSupport.write("instpool", RedisTestSupport.node("n1", "database=9,maxactive=1,maxwaitmillis=500", 0, Long.MAX_VALUE));
		RedisKeyValueStore store = RedisKeyValueStore.getInstance(pool, "TestSvc");
		CacheKey k = new CacheKey("inst:k");
		for (int i = 0; i < 3; i++) {
			store.setValue(k, "v" + i);
			assertEquals("v" + i, store.getValueAsString(k));
		}
		store.deleteKey(k);
		JedisConnection connection = JedisConnection.getInstance((ZICCacheClusterNode) CacheUtil.getRedisNode("TestSvc", pool, k));
		try {
			Jedis first = connection.getResource();
			assertTrue(first instanceof WrappedJedis);
			long id = first.clientId();
			connection.returnResource(first);
			Jedis second = connection.getResource();
			// An equal clientId means the second borrow got the same server connection back, so
			// returnResource kept the wrapped connection in the pool rather than closing it.
			assertEquals(id, second.clientId());
			connection.returnResource(second);
		} finally {
			connection.destroy();
		}
	}
}
