/*
 * Exercises the rules shared by the Redis cache types: expiry on write and on increment, missing
 * keys reading as null, empty or -1, key prefixing and per-node batch routing, and a client's
 * return after a Lua eval. It also checks the error codes for a missing pool, a null key, a key no
 * node takes and a type mismatch. Keys come from CacheTypesTest.key, so they are cleaned up
 * through that class's set.
 */
package com.zoho.zic.zo.cache.redis;

import static com.zoho.zic.zo.cache.redis.CacheTypesTest.POOL;
import static com.zoho.zic.zo.cache.redis.CacheTypesTest.SVC;
import static com.zoho.zic.zo.cache.redis.CacheTypesTest.key;
import static com.zoho.zic.zo.cache.redis.CacheTypesTest.ttl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.jedis.v448.Jedis;
import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.CacheUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

/** The rules and error paths the cache operations rest on. */
public class CacheRulesTest {

	/**
	 * Runs CacheTypesTest's cleanup as well, because the keys made here with its key helper sit in
	 * its shared set.
	 */
	@AfterClass
	public static void deleteKeys() throws Exception {
		CacheTypesTest.deleteKeys();
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Returns the CacheException's error code, a space and its message. A call that completes
	 * fails the test, and fail throws, so the null return is never reached.
	 */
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
		// Sleeps half a second past the one-second expiry so the key is gone when it is read.
		Thread.sleep(1500);
		assertNull(kv.getValueAsString(k));
		CacheKey n = key("expn").setExpiry(100);
		kv.increment(n);
		// The increment creates the key and still gets the 100-second expiry; the bound leaves ten
		// seconds of slack.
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
		assertEquals(-1, RedisList.getInstance(POOL, SVC).indexOf(k, "m"));
	}

	@Test
	public void clusterPrefixesTheKeyAndSharedShardKeyBatchesRouteByIt() throws Exception {
		RedisKeyValueStore kv = RedisKeyValueStore.getInstance(POOL, SVC);
		kv.setValue(new CacheKey("Cache:Pre", "Acct"), "v");
		// The key is stored lowercased, with the second argument and an underscore in front:
		// "Acct" and "Cache:Pre" become "acct_cache:pre", and the bare name stays absent.
		assertEquals("v", kv.getValueAsString(new CacheKey("acct_cache:pre")));
		assertNull(kv.getValueAsString(new CacheKey("cache:pre")));
		kv.deleteKey(new CacheKey("acct_cache:pre"));

		// Two nodes: each key of a batch goes to the node of its computed ("org_"-prefixed) key.
		long mid = 1L << 62;
		// n1 covers 0 to 2^62 and n2 covers 2^62 to Long.MAX_VALUE, on databases 3 and 4, so the
		// two nodes hold separate data.
		RedisKeyValueStore split = RedisKeyValueStore.getInstance(RedisTestSupport.write("CacheSplit",
				RedisTestSupport.node("n1", "database=3", 0, mid), RedisTestSupport.node("n2", "database=4", mid, Long.MAX_VALUE)), SVC);
		Map<CacheKey, String> values = new HashMap<>();
		Map<CacheKey, byte[]> bytes = new HashMap<>();
		for (int i = 0; i < 6; i++) {
			values.put(new CacheKey("cache:p" + i, "org", "grp"), "v" + i);
			bytes.put(new CacheKey("cache:p" + i, "org", "grp"), "b".getBytes());
		}
		CacheKey[] keys = values.keySet().toArray(new CacheKey[0]);
		split.setMultipleByteValues("grp", bytes);
		for (CacheKey k : keys) {
			assertArrayEquals("b".getBytes(), split.getValueAsBytes(k));
		}
		split.setMultipleValues("grp", values);
		for (CacheKey k : keys) {
			assertEquals(values.get(k), split.getValueAsString(k));
		}
		// The batch read returns exactly the six keys with their values, whichever node each one
		// sits on.
		assertEquals(values, split.getMultipleValues("grp", keys));
		split.deleteKeys("grp", keys);
		for (CacheKey k : keys) {
			assertFalse(split.isKeyExists(k));
		}
	}

	@Test
	public void firstEvalOnAOneConnectionPoolRunsOnTheCallersClient() throws Exception {
		// maxactive=1 leaves the pool one client and maxwaitmillis=200 bounds any wait for it, so
		// the setValue below needs the client that eval borrowed to have come back.
		String pool = RedisTestSupport.write("CacheOneConn", RedisTestSupport.node("node1", "database=3,maxactive=1,maxwaitmillis=200", 0, Long.MAX_VALUE));
		CacheKey k = new CacheKey("cache:one");
		assertEquals("lua", CacheUtil.getRedisNode(SVC, pool, k).eval(new LuaScript("cacheone", "return ARGV[1]"), 0, "lua"));
		// the pool's one client went back once, still on database 3
		RedisKeyValueStore.getInstance(pool, SVC).setValue(k, "after");
		try (Jedis redis = new Jedis("127.0.0.1", RedisTestSupport.PORT)) {
			// Reading database 3 directly shows the write went to the database named in the node's
			// properties.
			redis.select(3);
			assertEquals("after", redis.get("cache:one"));
			redis.del("cache:one");
		}
	}

	@Test
	public void poolWithoutConfigurationFailsWithC102() throws Exception {
		// A pool name with no configuration fails with C102 on first use.
		assertTrue(code(() -> RedisKeyValueStore.getInstance("nosuchpool", SVC).getValueAsString(new CacheKey("k"))).startsWith("C102"));
	}

	@Test
	public void nullKeyFailsWithCK101() throws Exception {
		assertTrue(code(() -> RedisKeyValueStore.getInstance(POOL, SVC).getValueAsString(null)).startsWith("CK101"));
	}

	@Test
	public void keyThatNoNodeTakesFailsWithC108() throws Exception {
		// The only node covers 0 to 1, so this key falls outside every node and the write fails
		// with C108.
		String pool = RedisTestSupport.write("CacheNarrow", RedisTestSupport.node("node1", "database=1", 0, 1));
		assertTrue(code(() -> RedisKeyValueStore.getInstance(pool, SVC).setValue(new CacheKey("cache:k"), "v")).startsWith("C108"));
	}

	@Test
	public void wrongTypeFailsWithTheConnectionCodeAndTheServerReason() throws Exception {
		CacheKey k = key("wrongtype");
		RedisKeyValueStore.getInstance(POOL, SVC).setValue(k, "text");
		// A hash read on a string key fails with CON100, and the message carries the WRONGTYPE
		// reply from Redis.
		String failure = code(() -> RedisHash.getInstance(POOL, SVC).getValue(k, "f"));
		assertTrue(failure, failure.startsWith("CON100") && failure.contains("WRONGTYPE"));
	}
}
