package com.zoho.zic.za.cache.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.zic.za.ZaPools;
import com.zoho.zic.za.cache.CacheKey;
import com.zoho.zic.za.cache.CacheUtil;
import com.zoho.zic.za.cache.redis.impl.JedisNodeImpl;
import com.zoho.zic.za.jedis.Jedis;

import org.junit.After;
import org.junit.Test;

/** Job 20: with the host's instrumentation on, pooled clients come wrapped and stay pooled. */
public class InstrumentationTest {

	@After
	public void tearDown() {
		System.clearProperty("zic.instrumentation.enabled");
	}

	@Test
	public void wrappedClientsRunOnThePooledConnection() throws Exception {
		System.setProperty("zic.instrumentation.enabled", "true");
		ZaPools.onePool("za_instr", "database=5,maxactive=1,maxwaitmillis=200");
		JedisNodeImpl node = (JedisNodeImpl) CacheUtil.getRedisNode("ZaInstrSvc", "za_instr", new CacheKey("i"));
		for (int i = 0; i < 3; i++) {
			assertTrue(node.set("za:i", "v" + i));
			assertEquals("v" + i, node.get("za:i"));
		}
		Jedis first = node.getResource();
		assertTrue(first instanceof WrappedJedis);
		long id = first.clientId();
		first.close();
		Jedis second = node.getResource();
		assertEquals(id, second.clientId().longValue());
		second.close();
	}
}
