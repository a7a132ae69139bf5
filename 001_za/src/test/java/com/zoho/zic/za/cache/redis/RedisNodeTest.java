/*
 * Runs each RedisNode command family against a one-node pool on database 2 of the local Redis, got
 * once through CacheUtil.getRedisNode. The tests share that node and some keys: scans also writes
 * za:h, za:set and za:z. The fixed key list is deleted before and after the class. Other tests
 * cover a one-connection pool for eval, the error text of server failures and
 * ZICUtil.loadAsString.
 */
package com.zoho.zic.za.cache.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.zic.za.ZICUtil;
import com.zoho.zic.za.ZaPools;
import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheKey;
import com.zoho.zic.za.cache.CacheUtil;
import com.zoho.zic.za.cache.entity.ScanResult;
import com.zoho.zic.za.jedis.Jedis;
import com.zoho.zic.za.jedis.StreamEntry;
import com.zoho.zic.za.jedis.StreamEntryID;
import com.zoho.zic.za.jedis.Tuple;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** RedisNode commands by family, on the node CacheUtil.getRedisNode gives. */
public class RedisNodeTest {
	private static final String[] KEYS = { "za:s", "za:s2", "za:n", "za:b", "za:h", "za:set", "za:z", "za:l", "za:x", "za:lua", "za:l2", "za:z2" };
	private static RedisNode node;

	@BeforeClass
	public static void setUp() throws Exception {
		ZaPools.onePool("za_nodes", "database=2,maxactive=8");
		node = CacheUtil.getRedisNode("ZaNodeSvc", "za_nodes", new CacheKey("any"));
		// Clears keys left by an earlier run, since several asserts need keys to start empty
		// (incrBy expects 5, zadd expects 3 new members).
		node.del(KEYS);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		node.del(KEYS);
	}

	@Test
	public void strings() throws Exception {
		assertTrue(node.set("za:s", "hello"));
		assertEquals("hello", node.get("za:s"));
		assertEquals("ell", node.getRange("za:s", 1, 3));
		assertTrue(node.set("za:b", new byte[] { 1, 2 }, 100));
		assertArrayEquals(new byte[] { 1, 2 }, node.get("za:b".getBytes()));
		assertEquals(5, node.incrBy("za:n", 5));
		assertEquals(4, node.decr("za:n"));
		HashMap<String, String> kv = new HashMap<>();
		kv.put("za:s", "a");
		kv.put("za:s2", "b");
		assertTrue(node.mset(kv));
		// za:none is absent, so the expected map is exactly the two keys that mset wrote.
		assertEquals(kv, node.mget(Arrays.asList("za:s", "za:s2", "za:none")));
		assertTrue(node.exists("za:s2") && node.unlink("za:s2"));
		assertFalse(node.exists("za:s2"));
	}

	@Test
	public void hashes() throws Exception {
		HashMap<String, String> fields = new HashMap<>();
		fields.put("f1", "1");
		fields.put("f2", "2");
		assertTrue(node.hmset("za:h", fields));
		assertEquals(7, node.hincrby("za:h", "f1", 6));
		assertEquals("2", node.hget("za:h", "f2"));
		// f9 does not exist and is left out; f1 is 1 + 6 = 7.
		assertEquals(Collections.singletonMap("f1", "7"), node.hmget("za:h", Arrays.asList("f1", "f9")));
		assertTrue(node.hdel("za:h", "f2"));
		assertEquals(1, node.hlen("za:h"));
		assertEquals(Collections.singletonMap("f1", "7"), node.hgetall("za:h"));
	}

	@Test
	public void sets() throws Exception {
		assertTrue(node.sadd("za:set", "a", "b", "c"));
		assertTrue(node.sismember("za:set", "b"));
		assertTrue(node.srem("za:set", "b"));
		assertEquals(new TreeSet<>(Arrays.asList("a", "c")), node.smembers("za:set"));
		assertEquals(1, node.spop("za:set", 1).size());
		assertEquals(Long.valueOf(1), node.scard("za:set"));
	}

	@Test
	public void sortedSets() throws Exception {
		Map<String, Double> m = new HashMap<>();
		m.put("a", 1.0);
		m.put("b", 2.0);
		m.put("c", 3.0);
		assertEquals(3, node.zadd("za:z", m));
		assertEquals(Double.valueOf(5.0), node.zincrby("za:z", "a", 4));
		// Scores are now b=2, c=3, a=5, so zrange(0, 2) gives the two lowest and the reverse range
		// starts at a.
		assertEquals(Arrays.asList("b", "c"), new ArrayList<>(node.zrange("za:z", 0, 2)));
		assertEquals("a", node.zrevrangewithscore("za:z", 0, 1).iterator().next().getElement());
		assertEquals(2, node.zcount("za:z", 2, 3));
		assertEquals("a", node.zpopmax("za:z").getElement());
		// After zpopmax takes a, rank 0 is b; removing one member leaves only c, and b's score
		// then reads -1.0.
		assertEquals(1, node.zrembyrank("za:z", 0, 1));
		assertEquals(Double.valueOf(-1.0), node.zscore("za:z", "b"));
		assertEquals(1, node.zcard("za:z"));
	}

	@Test
	public void lists() throws Exception {
		assertTrue(node.rpush("za:l", "a", "b", "c", "d"));
		assertTrue(node.lset("za:l", 1, "B"));
		assertEquals("B", node.lindex("za:l", 1));
		// The list is [a, B, c, d] here; after popping both ends it is [B, c], and ltrim(0, 1)
		// keeps one element.
		assertEquals(Arrays.asList("B", "c"), node.lrange("za:l", 1, 2));
		assertEquals("a", node.lpop("za:l"));
		assertEquals("d", node.rpop("za:l"));
		assertTrue(node.ltrim("za:l", 0, 1));
		assertEquals(1, node.llen("za:l"));
	}

	@Test
	public void pushOntoAListThatHoldsElementsReportsSuccess() throws Exception {
		// rpushx on a missing key creates nothing; every later push onto the existing list reports
		// true.
		assertFalse(node.rpushx("za:l2", "a"));
		assertTrue(node.rpush("za:l2", "a", "b"));
		assertTrue(node.rpush("za:l2", "c"));
		assertTrue(node.rpushx("za:l2", "d", "e"));
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), node.lrange("za:l2", 0, -1));
	}

	@Test
	public void rankRemovalOfCountZeroRemovesNothing() throws Exception {
		node.zadd("za:z2", 1.0, "a");
		// A count of 0 removes nothing, not the member at rank 0.
		assertEquals(0, node.zrembyrank("za:z2", 0, 0));
		assertEquals(1, node.zcard("za:z2"));
	}

	@Test
	public void loadAsStringReadsTheWholeFile() throws Exception {
		Path file = Files.createTempFile("za-load", ".txt");
		try {
			// 300 copies of five characters, one of them two bytes in UTF-8, give 1500 characters
			// in 1800 bytes, so the read must decode multi-byte text across the whole file.
			String text = String.join("", Collections.nCopies(300, "abcd\u00e9"));
			Files.write(file, text.getBytes(StandardCharsets.UTF_8));
			assertEquals(text, ZICUtil.loadAsString(file.toString()));
			// Rewriting with shorter text checks that nothing of the longer content is returned.
			Files.write(file, "short".getBytes(StandardCharsets.UTF_8));
			assertEquals("short", ZICUtil.loadAsString(file.toString()));
		} finally {
			Files.delete(file);
		}
	}

	@Test
	public void streamsWithGroup() throws Exception {
		StreamEntryID id1 = node.xadd("za:x", Collections.singletonMap("k", "v1"));
		StreamEntryID id2 = node.xadd("za:x", Collections.singletonMap("k", "v2"));
		assertEquals(2, node.xlen("za:x"));
		assertEquals(2, node.xrange("za:x", id1.toString(), id2.toString(), 10).size());
		List<StreamEntry> read = node.xread("za:x", new StreamEntryID(0, 0), 10);
		assertEquals("v2", read.get(1).getFields().get("k"));
		// The group starts at 0-0, so the first read with UNRECEIVED_ENTRY delivers id1 and leaves
		// it pending for c1.
		assertTrue(node.xgroupCreate("za:x", "g", new StreamEntryID(0, 0)));
		assertEquals(id1, node.xreadGroup("za:x", StreamEntryID.UNRECEIVED_ENTRY, "g", "c1").getID());
		assertEquals(1, node.xpending("za:x", "g", "c1", id1, id2, 10).size());
		// minIdleTime 0 lets c2 claim id1 at once; after xack, c2 has nothing pending.
		assertEquals(1, node.xclaim("za:x", "g", "c2", 0, 0, 0, false, id1).size());
		assertEquals(1, node.xack("za:x", "g", id1));
		assertEquals(0, node.xpending("za:x", "g", "c2", id1, id2, 10).size());
	}

	@Test
	public void lua() throws Exception {
		LuaScript script = new LuaScript("zaIncr", "return redis.call('INCRBY', KEYS[1], ARGV[1])");
		assertEquals(5L, node.eval(script, 1, "za:lua", "5"));
		// The second call on the same script object adds to the first result: 5 + 5 = 10.
		assertEquals(10L, node.eval(script, 1, "za:lua", "5"));
	}

	@Test
	public void firstEvalOnAOneConnectionPoolRunsOnTheCallersClient() throws Exception {
		// maxactive=1 with a 200 ms wait: if eval kept or lost the only client, the set below
		// could not get a connection.
		RedisNode one = CacheUtil.getRedisNode("ZaNodeSvc", ZaPools.onePool("za_one", "database=3,maxactive=1,maxwaitmillis=200"), new CacheKey("any"));
		assertEquals("lua", one.eval(new LuaScript("zaOne", "return ARGV[1]"), 0, "lua"));
		// the pool's one client went back once, still on database 3
		assertTrue(one.set("za:one", "after"));
		try (Jedis redis = new Jedis("127.0.0.1", ZaPools.PORT)) {
			redis.select(3);
			assertEquals("after", redis.get("za:one"));
			redis.del("za:one");
		}
	}

	@Test
	public void serverErrorKeepsItsText() throws Exception {
		node.set("za:s", "text");
		try {
			node.hget("za:s", "f");
			fail();
		} catch (CacheException e) {
			// The server's WRONGTYPE reply is kept after the C101 code and its text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("C101:General Cache Error:WRONGTYPE"));
		}
	}

	@Test
	public void scans() throws Exception {
		node.hset("za:h", "scan", "1");
		node.sadd("za:set", "scan");
		node.zadd("za:z", 9.0, "scan");
		// A count of 100 with pattern sc* is expected to fit in one page, so the cursor comes back
		// as "0".
		ScanResult<Map.Entry<String, String>> h = node.hscan("za:h", "0", 100, "sc*");
		assertEquals("0", h.getCursor());
		assertEquals("scan", h.getResult().get(0).getKey());
		assertTrue(node.sscan("za:set", "0").getResult().contains("scan"));
		List<Tuple> z = node.zscan("za:z", "0", 100, "sc*").getResult();
		assertEquals(9.0, z.get(0).getScore(), 0);
		// A count of 0 gives null, not an empty set.
		assertNull(node.zrange("za:z", 0, 0));
	}
}
