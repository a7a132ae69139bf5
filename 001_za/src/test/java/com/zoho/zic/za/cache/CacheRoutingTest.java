/*
 * Writes pool files through ZaPools and checks how CacheUtil handles them. It finds a cluster by
 * name in any case and routes a CacheKey by the hash range of its computed key, or through a
 * CacheHandler set for the service. It builds a fresh cluster after clearPool, and it reports bad
 * pool names with coded CacheException messages.
 */
package com.zoho.zic.za.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.zic.za.ZaPools;
import com.zoho.zic.za.cache.redis.RedisNode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Config lookup, routing by key ranges and by a custom CacheHandler, clearPool, errors. */
public class CacheRoutingTest {
	private static final String SVC = "ZaRouteSvc";
	/**
	 * 2^62, which splits configLookupAndRangeRouting's ranges into [0, 2^62) for nodeA and [2^62,
	 * Long.MAX_VALUE) for nodeB.
	 */
	private static final long MID = 1L << 62;

	public static class ShardHandler extends CacheHandler {
		@Override
		public String getNodeName(String cluster, List<String> nodes, String shardKey) {
			// Returns the shard key when it names a node, else null; customHandlerRouting then
			// expects nodeB, the node getDefaultNodeName gives.
			return nodes.contains(shardKey) ? shardKey : null;
		}

		@Override
		public String getDefaultNodeName(String clusterName) {
			return "nodeB";
		}
	}

	private static String nodeName(String svc, String pool, CacheKey key) throws Exception {
		return ((ZICCacheClusterNode) CacheUtil.getRedisNode(svc, pool, key)).getNodeName();
	}

	/** A key whose hash falls below MID when low is true, else at or above it. */
	private static CacheKey key(boolean low) {
		for (int i = 0;; i++) {
			CacheKey k = new CacheKey("k" + i);
			// Since < binds tighter than ==, this keeps k when (hash < MID) equals low; the loop
			// has no bound.
			if (CacheComponentImpl.JEDIS.getClusterHash().getHash(k.getComputedKey()) < MID == low) {
				return k;
			}
		}
	}

	@Test
	public void configLookupAndRangeRouting() throws Exception {
		ZaPools.write("za_route", ZaPools.node("nodeA", "database=3", 0, MID), ZaPools.node("nodeB", "database=4", MID, Long.MAX_VALUE));
		ZICCacheCluster cluster = CacheUtil.getCacheCluster(SVC, "za_route");
		assertEquals("za_route", cluster.getClusterName());
		assertEquals(Arrays.asList("nodeA", "nodeB"), cluster.getNodeNames());
		// A name in different case returns the same cluster instance.
		assertSame(cluster, CacheUtil.getCacheCluster(SVC, "ZA_Route"));

		CacheKey low = key(true), high = key(false);
		assertEquals("nodeA", nodeName(SVC, "za_route", low));
		assertEquals("nodeB", nodeName(SVC, "za_route", high));
		RedisNode b = CacheUtil.getRedisNode(SVC, "za_route", high);
		b.set(high.getComputedKey(), "on-b", 60);
		assertEquals("on-b", b.get(high.getComputedKey()));
		// Both nodes use one server but databases 3 and 4, so the key written through nodeB is
		// absent through nodeA.
		assertNull(CacheUtil.getRedisNode(SVC, "za_route", low).get(high.getComputedKey()));
		b.del(high.getComputedKey());
	}

	@Test
	public void customHandlerRouting() throws Exception {
		String svc = "ZaHandlerSvc";
		ZaPools.write("za_gap", ZaPools.node("nodeA", "database=3", 0, 1), ZaPools.node("nodeB", "database=4", 1, 2));
		// Only hashes 0 and 1 have ranges, yet without a handler key x is expected on nodeA.
		assertEquals("nodeA", nodeName(svc, "za_gap", new CacheKey("x")));
		CacheUtil.setCacheHandler(svc, ShardHandler.class);
		assertEquals("nodeB", nodeName(svc, "za_gap", new CacheKey("x")));
		// The third argument names nodeA, which the handler hands back.
		assertEquals("nodeA", nodeName(svc, "za_gap", new CacheKey("x", null, "nodeA")));
	}

	@Test
	public void clearPoolWithMixedCase() throws Exception {
		ZaPools.onePool("za_clear", "database=3");
		ZICCacheCluster before = CacheUtil.getCacheCluster(SVC, "za_clear");
		RedisNode old = CacheUtil.getRedisNode(SVC, "za_clear", new CacheKey("c"));
		// Clears za_clear despite the case; the old node then fails with C106.
		CacheUtil.clearPool(SVC, "ZA_Clear");
		assertNotSame(before, CacheUtil.getCacheCluster(SVC, "za_clear"));
		try {
			old.get("c");
			fail("the cleared pool's node is destroyed");
		} catch (CacheException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("C106"));
		}
	}

	@Test
	public void unknownAndNullPool() {
		for (String pool : new String[] { "za_missing", null }) {
			try {
				CacheUtil.getRedisNode(SVC, pool, new CacheKey("k"));
				fail();
			} catch (CacheException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(pool == null ? "C103" : "C102"));
			}
		}
	}
}
