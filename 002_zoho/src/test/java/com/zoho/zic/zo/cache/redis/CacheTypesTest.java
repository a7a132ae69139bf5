/*
 * Runs each cache type (RedisKeyValueStore, RedisHash, RedisList, RedisSet and RedisSortedSet)
 * plus the raw RedisNode and Lua eval against one pool built at class load. Every key comes from
 * key, which deletes it first and records it in a set. The class-level cleanup deletes all of that
 * set's keys in one call, and CacheRulesTest reuses the same helpers. ttl reads expiry through a
 * Lua TTL script on the key's node, and drain turns the paged iterators into lists.
 */
package com.zoho.zic.zo.cache.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.CacheUtil;
import com.zoho.zic.zo.cache.entity.SortedSetTuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.Test;

/** Each data type and the raw node, as a caller uses them, on a one-node pool. */
public class CacheTypesTest {
	static final String SVC = "TypesSvc";
	/**
	 * Built once when the class loads; onePool returns the pool name the tests pass to
	 * getInstance.
	 */
	static final String POOL = RedisTestSupport.onePool("CacheTypes", 1);
	private static final LuaScript TTL = new LuaScript("cachettl", "return redis.call('TTL', KEYS[1])");

	private static final Set<CacheKey> KEYS = ConcurrentHashMap.newKeySet();

	/**
	 * Deletes the key first so every test starts with it absent, then records it for the
	 * class-level cleanup.
	 */
	static CacheKey key(String name) throws Exception {
		CacheKey k = new CacheKey("cache:" + name);
		RedisKeyValueStore.getInstance(POOL, SVC).deleteKey(k);
		KEYS.add(k);
		return k;
	}

	@AfterClass
	public static void deleteKeys() throws Exception {
		RedisKeyValueStore.getInstance(POOL, SVC).deleteKeys(new ArrayList<>(KEYS));
		KEYS.clear();
	}

	static long ttl(CacheKey k) throws Exception {
		// The Redis TTL reply is a Long of seconds left, -1 for no expiry and -2 for a missing
		// key. The computed key is passed because the script works on the stored name.
		return (Long) CacheUtil.getRedisNode(SVC, POOL, k).eval(TTL, 1, k.getComputedKey());
	}

	static <T> List<T> drain(Iterator<T> it) {
		List<T> out = new ArrayList<>();
		while (it.hasNext()) {
			out.add(it.next());
		}
		return out;
	}

	@Test
	public void keyValueStore() throws Exception {
		RedisKeyValueStore kv = RedisKeyValueStore.getInstance(POOL, SVC);
		CacheKey k = key("kv");
		// Only the first setValueIfNotExists writes; the second returns false and leaves "hello".
		assertTrue(kv.setValueIfNotExists(k, "hello"));
		assertFalse(kv.setValueIfNotExists(k, "other"));
		// The range is inclusive at both ends: indexes 1 to 3 of "hello" give "ell".
		assertEquals("ell", kv.getValueAsString(k, 1, 3));
		assertArrayEquals("hello".getBytes(), kv.getValueAsBytes(k));
		kv.setValue(k, "bytes".getBytes());
		assertEquals("bytes", kv.getValueAsString(k));
		CacheKey a = key("kv1"), b = key("kv2"), none = key("kv3");
		Map<CacheKey, String> values = new HashMap<>();
		values.put(a, "A");
		values.put(b, "B");
		kv.setMultipleValues(values);
		// The missing third key is left out of the returned map, so it equals the two-entry map
		// written.
		assertEquals(values, kv.getMultipleValues(a, b, none));
		CacheKey n = key("n");
		// A missing counter starts at 0: 0+5=5, then 6, then 6-2=4, then 3.
		assertEquals(5, kv.incrementBy(n, 5));
		assertEquals(6, kv.increment(n));
		assertEquals(4, kv.decrementBy(n, 2));
		assertEquals(3, kv.decrement(n));
	}

	@Test
	public void basicKeyOperations() throws Exception {
		RedisSet set = RedisSet.getInstance(POOL, SVC);
		CacheKey a = key("b1"), b = key("b2");
		set.add(a, "x");
		set.add(b, "y");
		assertTrue(set.isKeyExists(a));
		set.setTTL(a, 100);
		assertTrue(ttl(a) > 90);
		set.deleteKeys(a, b);
		assertFalse(set.isKeyExists(a) || set.isKeyExists(b));
		set.add(a, "x");
		assertTrue(set.deleteKeySynchronously(a));
		assertFalse(set.isKeyExists(a));
	}

	@Test
	public void hash() throws Exception {
		RedisHash hash = RedisHash.getInstance(POOL, SVC);
		CacheKey k = key("h");
		hash.setValue(k, "f1", "v1");
		hash.setMultiValues(k, new HashMap<>(Map.of("f2", "v2", "f3", "v3")));
		assertEquals("v1", hash.getValue(k, "f1"));
		assertEquals(Map.of("f1", "v1", "f2", "v2"), hash.getMultiValues(k, "f1", "f2"));
		assertEquals(Map.of("f1", "v1", "f2", "v2", "f3", "v3"), hash.getHashMap(k));
		assertEquals(Set.of("v1", "v2", "v3"), new HashSet<>(hash.getValues(k)));
		// Field n starts at 0, so it reads 7, then 6; the size of 4 counts f1, f2, f3 and n.
		assertEquals(7, hash.incrementBy(k, "n", 7));
		assertEquals(6, hash.decrement(k, "n"));
		assertEquals(4, hash.getSize(k));
		hash.deleteMember(k, "f1");
		hash.deleteMembers(k, "f2", "n");
		assertEquals(Map.of("f3", "v3"), hash.getHashMap(k));
	}

	@Test
	public void list() throws Exception {
		RedisList list = RedisList.getInstance(POOL, SVC);
		CacheKey k = key("l");
		// There is no list yet, so nothing is added and the key is not created.
		list.addIfListExists(k, "no");
		assertFalse(list.isKeyExists(k));
		list.add(k, "b", "c");
		list.addToFront(k, "a");
		list.addIfListExists(k, Arrays.asList("d", "c"));
		// add appends b and c, addToFront puts a first, and addIfListExists appends d and c now
		// that the list exists.
		assertEquals(Arrays.asList("a", "b", "c", "d", "c"), list.getList(k));
		// Replaces index 1: the list becomes a, B, c, d, c, as the get and index checks below
		// show.
		list.add(k, 1, "B");
		assertEquals(1, list.indexOf(k, "B"));
		// The third argument picks the second occurrence of c, at index 4, not the first at index
		// 2.
		assertEquals(4, list.indexOf(k, "c", 2));
		assertEquals("d", list.get(k, 3));
		assertEquals(Arrays.asList("B", "c"), list.getMultiValues(k, 1, 2));
		list.deleteMember(k, "c");
		assertEquals(Arrays.asList("a", "B", "d"), list.getList(k));
		assertEquals("a", list.fetchAndRemoveFromStart(k));
		assertEquals("d", list.fetchAndRemoveFromEnd(k));
		// The blocking pop returns the key name, then the value; only B was left after the two
		// pops.
		assertEquals(Arrays.asList("cache:l", "B"), list.waitFetchAndRemoveFromStart(k, 1));
		list.setList(k, new ArrayList<>(Arrays.asList("x", "y", "z")));
		// Keeps indexes 1 to 2 of x, y, z.
		list.trim(k, 1, 2);
		assertEquals(Arrays.asList("y", "z"), list.getList(k));
		assertEquals(2, list.getSize(k));
	}

	@Test
	public void set() throws Exception {
		RedisSet set = RedisSet.getInstance(POOL, SVC);
		CacheKey k = key("s");
		set.add(k, "a", "b", "c");
		assertTrue(set.isInSet(k, "a"));
		assertFalse(set.isInSet(k, "z"));
		// Redis picks the removed member, so the test only checks that it is gone and two remain.
		String popped = set.fetchAndRemove(k);
		assertEquals(2, set.getSize(k));
		assertFalse(set.isInSet(k, popped));
		// Deleting all three names, including the one already popped, leaves an empty set.
		set.deleteMembers(k, "a", "b", "c");
		assertEquals(Set.of(), set.getSet(k));
	}

	@Test
	public void sortedSet() throws Exception {
		RedisSortedSet zset = RedisSortedSet.getInstance(POOL, SVC);
		CacheKey k = key("z");
		zset.add(k, 1, "a");
		zset.add(k, new LinkedHashMap<>(Map.of("b", 2.0, "c", 3.0, "d", 4.0, "e", 5.0, "f", 6.0)));
		assertEquals(2.0, zset.getScore(k, "b"), 0);
		assertEquals(Arrays.asList(1.0, null), zset.getScores(k, "a", "zz"));
		// The two numbers act as start and count: from rank 1, two members (b and c); in reverse
		// from the top, f and e; from 0 with scores, only a.
		assertEquals(Arrays.asList("b", "c"), zset.getMultiValues(k, 1, 2));
		assertEquals(Arrays.asList("f", "e"), zset.getMultiValuesInReverse(k, 0, 2));
		assertEquals(Arrays.asList(new SortedSetTuple("a", 1.0)), zset.getMultiValuesWithScore(k, 0, 1));
		// Pops f (6), then a (1), leaving b 2, c 3, d 4 and e 5.
		assertEquals(new SortedSetTuple("f", 6.0), zset.fetchAndRemoveMax(k));
		assertEquals(new SortedSetTuple("a", 1.0), zset.fetchAndRemoveMin(k));
		// b goes 2 + 2.5 = 4.5, then down one to 3.5, which puts it between c and d.
		assertEquals(4.5, zset.incrementBy(k, "b", 2.5), 0);
		assertEquals(3.5, zset.decrement(k, "b"), 0);
		assertEquals(4, zset.getSize(k));
		// Both ends count: b at 3.5 and d at 4.
		assertEquals(2, zset.getCount(k, 3.5, 4));
		zset.deleteMembersByScore(k, 5, 5);
		assertEquals(Arrays.asList("c", "b", "d"), zset.getMultiValues(k, 0, 10));
		// From rank 1, one member: b goes, leaving c and d.
		zset.deleteMembersByRank(k, 1, 1);
		assertEquals(Arrays.asList("c", "d"), zset.getMultiValues(k, 0, 10));
		// A count of zero removes nothing, so c and d stay.
		zset.deleteMembersByRank(k, 0, 0);
		assertEquals(2, zset.getSize(k));
		assertTrue(zset.deleteMember(k, "c"));
		zset.deleteMembers(k, "d");
		assertEquals(0, zset.getSize(k));
	}

	@Test
	public void iterationPagesThroughEveryType() throws Exception {
		CacheKey h = key("ih"), l = key("il"), s = key("is"), z = key("iz");
		RedisHash hash = RedisHash.getInstance(POOL, SVC);
		RedisList list = RedisList.getInstance(POOL, SVC);
		RedisSet set = RedisSet.getInstance(POOL, SVC);
		RedisSortedSet zset = RedisSortedSet.getInstance(POOL, SVC);
		Map<String, String> fields = new TreeMap<>();
		Set<String> matching = new TreeSet<>();
		// Builds 200 hash fields and set members plus 20 list elements and scored members.
		// matching gets m10 to m19, the ten names the glob m1? also selects.
		for (int i = 0; i < 200; i++) {
			fields.put("f" + i, "v" + i);
			set.add(s, "m" + i);
			if (i < 20) {
				list.add(l, "e" + i);
				zset.add(z, i, "m" + i);
			}
			if (("m" + i).matches("m1.")) {
				matching.add("m" + i);
			}
		}
		hash.setMultiValues(h, new HashMap<>(fields));
		Map<String, String> read = new TreeMap<>();
		for (Map.Entry<String, String> e : drain(hash.getAllValues(h))) {
			read.put(e.getKey(), e.getValue());
		}
		assertEquals(fields, read);
		// 20 elements in pages of 10: the third page is empty and must not yield a null.
		assertEquals(list.getList(l), drain(list.getValues(l, 10)));
		// A MATCH scan of a large set returns empty pages before it completes.
		List<String> matched = drain(set.getValues(s, 5, "m1?"));
		assertEquals(matching, new TreeSet<>(matched));
		// Equal sizes show the scan yields no member twice.
		assertEquals(matching.size(), matched.size());
		assertEquals(200, drain(set.getAllValues(s)).size());
		Set<SortedSetTuple> all = zset.getSortedSet(z);
		assertEquals(20, all.size());
		assertTrue(all.contains(new SortedSetTuple("m7", 7.0)));
		Iterator<Map.Entry<String, String>> none = hash.getAllValues(key("none"));
		// An iterator over a missing key is empty from the start and throws on next.
		assertFalse(none.hasNext());
		assertThrows(NoSuchElementException.class, none::next);
	}

	@Test
	public void rawNodeAndLua() throws Exception {
		CacheKey a = key("r1"), b = key("r2");
		RedisNode node = CacheUtil.getRedisNode(SVC, POOL, a);
		// Both keys go to the only node; msetBytes then overwrites a with A2.
		assertTrue(node.mset(new HashMap<>(Map.of(a, "A", b, "B"))));
		assertTrue(node.msetBytes(new HashMap<>(Map.of(a, "A2".getBytes()))));
		LuaScript concat = new LuaScript("cacheconcat", "return redis.call('GET', KEYS[1]) .. redis.call('GET', KEYS[2]) .. ARGV[1]");
		assertEquals("A2B!", node.eval(concat, 2, a.getComputedKey(), b.getComputedKey(), "!"));
		assertEquals("A2B?", node.eval(concat, 2, a.getComputedKey(), b.getComputedKey(), "?"));
		assertNull(node.get(key("r3")));
	}
}
