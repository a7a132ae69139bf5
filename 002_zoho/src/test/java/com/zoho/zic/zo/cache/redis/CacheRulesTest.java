package com.zoho.zic.zo.cache.redis;

import static com.zoho.zic.zo.cache.redis.CacheJobsTest.POOL;
import static com.zoho.zic.zo.cache.redis.CacheJobsTest.SVC;
import static com.zoho.zic.zo.cache.redis.CacheJobsTest.key;
import static com.zoho.zic.zo.cache.redis.CacheJobsTest.ttl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rules and error paths the cache jobs rest on. */
public class CacheRulesTest {

	private interface Call {
		void run() throws Exception;
	}

	private static String code(Call call) throws Exception {
		try {
			call.run();
		} catch (CacheException e) {
			return e.getCode().getErrorCode() + " " + e.getMessage();
		}
		fail("no CacheException");
		return null;
	}

	@Test
	public void keyExpiryIsAppliedOnWriteAndIncrement() throws Exception {
		RedisKeyValueStore kv = RedisKeyValueStore.getInstance(POOL, SVC);
		CacheKey k = key("exp").setExpiry(1);
		kv.setValue(k, "soon gone");
		assertTrue(kv.isKeyExists(k));
		Thread.sleep(1500);
		assertNull(kv.getValueAsString(k));
		CacheKey n = key("expn").setExpiry(100);
		kv.increment(n);
		assertTrue(ttl(n) > 90);
	}

	@Test
	public void missingKeyReadsAsAbsent() throws Exception {
		CacheKey k = key("missing");
		assertNull(RedisKeyValueStore.getInstance(POOL, SVC).getValueAsString(k));
		assertNull(RedisKeyValueStore.getInstance(POOL, SVC).getValueAsBytes(k));
		assertNull(RedisHash.getInstance(POOL, SVC).getValue(k, "f"));
		assertTrue(RedisHash.getInstance(POOL, SVC).getHashMap(k).isEmpty());
		assertNull(RedisSortedSet.getInstance(POOL, SVC).getScore(k, "m"));
		assertEquals(0, RedisList.getInstance(POOL, SVC).getSize(k));
		assertNull(RedisList.getInstance(POOL, SVC).fetchAndRemoveFromStart(k));
	}

	@Test
	public void clusterPrefixesTheKeyAndSharedShardKeyGroupsMultiKeyCalls() throws Exception {
		RedisKeyValueStore kv = RedisKeyValueStore.getInstance(POOL, SVC);
		key("acct_i3:pre");
		kv.setValue(new CacheKey("I3:Pre", "Acct"), "v");
		assertEquals("v", kv.getValueAsString(new CacheKey("acct_i3:pre")));
		assertNull(kv.getValueAsString(new CacheKey("i3:pre")));

		CacheKey a = new CacheKey("i3:sa", null, "grp"), b = new CacheKey("i3:sb", null, "grp");
		Map<CacheKey, String> values = new HashMap<>();
		values.put(a, "A");
		values.put(b, "B");
		kv.setMultipleValues("grp", values);
		assertEquals(values, kv.getMultipleValues("grp", a, b));
		kv.setMultipleByteValues("grp", Map.of(a, "A2".getBytes()));
		assertArrayEquals("A2".getBytes(), kv.getMultipleByteValues("grp", Arrays.asList(a)).get(a));
		kv.deleteKeys("grp", a, b);
		assertTrue(kv.getMultipleValues("grp", a, b).isEmpty());
	}

	@Test
	public void nullKeyFailsWithCK101() throws Exception {
		assertTrue(code(() -> RedisKeyValueStore.getInstance(POOL, SVC).getValueAsString(null)).startsWith("CK101"));
	}

	@Test
	public void keyThatNoNodeTakesFailsWithC108() throws Exception {
		String pool = RedisTestSupport.writePool("I3Narrow", "{\"cluster_name\":\"I3Narrow\",\"is_enabled\":true,\"clusterNode\":["
				+ RedisTestSupport.node("node1", 1, 0, 1) + "]}");
		assertTrue(code(() -> RedisKeyValueStore.getInstance(pool, SVC).setValue(new CacheKey("i3:k"), "v")).startsWith("C108"));
	}

	@Test
	public void wrongTypeFailsWithTheConnectionCodeAndTheServerReason() throws Exception {
		CacheKey k = key("wrongtype");
		RedisKeyValueStore.getInstance(POOL, SVC).setValue(k, "text");
		String failure = code(() -> RedisHash.getInstance(POOL, SVC).getValue(k, "f"));
		assertTrue(failure, failure.startsWith("CON100") && failure.contains("WRONGTYPE"));
	}
}
