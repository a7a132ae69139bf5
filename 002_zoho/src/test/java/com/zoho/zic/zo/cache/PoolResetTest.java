/*
 * Checks that a RedisKeyValueStore taken once follows pool rebuilds. After CacheUtil.clearPool,
 * CacheUtil.resetInstance or the ZICHandler clear, its next call uses the configuration that
 * RedisTestSupport.onePool wrote last, 6 or 5.
 */
package com.zoho.zic.zo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;

import org.junit.Test;

/** Pool clear and reset; sharding is in ZICProxyTest, where the named shards come from. */
public class PoolResetTest {

	@Test
	public void clearedOrResetPoolIsBuiltAgainFromCurrentConfiguration() throws Exception {
		String svc = "PoolSvc", pool = "CachePool";
		RedisKeyValueStore kv = RedisKeyValueStore.getInstance(pool, svc);
		CacheKey k = new CacheKey("cache:pool");
		RedisTestSupport.onePool(pool, 6);
		kv.deleteKey(k);
		RedisTestSupport.onePool(pool, 5);
		CacheUtil.clearPool(svc, pool);
		kv.setValue(k, "in db 5");
		RedisTestSupport.onePool(pool, 6);
		CacheUtil.resetInstance(svc);
		// Null because the reset rebuilt the pool from configuration 6, where the key was deleted
		// before any write.
		assertNull(kv.getValueAsString(k));
		RedisTestSupport.onePool(pool, 5);
		ZICHandler.getInstance().clear("cache", svc, pool);
		assertEquals("in db 5", kv.getValueAsString(k));
		kv.deleteKey(k);
	}
}
