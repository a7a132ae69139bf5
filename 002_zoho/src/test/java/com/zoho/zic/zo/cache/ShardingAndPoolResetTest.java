package com.zoho.zic.zo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;
import com.zoho.zic.zo.vo.CacheCluster;
import com.zoho.zic.zo.vo.ClusterNode;
import com.zoho.zic.zo.vo.ClusterShard;
import com.zoho.zic.zo.vo.MessengerNode;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 9 (sharding through a custom CacheHandler) and 10 (pool clear and reset). */
public class ShardingAndPoolResetTest {

	/** Sends a key to the shard its shard key names. */
	public static class ShardByKey extends CacheHandler {
		@Override
		public String getShardName(String pool, List<String> shards, String shardKey) {
			return shards.contains(shardKey) ? shardKey : null;
		}

		@Override
		public boolean notifyAgents(String poolName) {
			return false;
		}
	}

	/** Adds to a host pool a shard "s1" made of the nodes of the host pool "<pool>_s1". */
	private static class TwoShardHandler extends ZICHandler {
		private final ZICHandler host;

		TwoShardHandler(ZICHandler host) {
			this.host = host;
		}

		@Override
		public CacheCluster getCacheCluster(String service, String pool) {
			CacheCluster main = host.getCacheCluster(service, pool);
			ClusterShard.ClusterNodeBuilder s1 = ClusterShard.newBuilder(main.getClusterName()).setShardName("s1").setEnabled(true);
			for (ClusterNode node : host.getCacheCluster(service, pool + "_s1").getDefaultShard().getNodeList()) {
				s1.addClusterNode(node);
			}
			return CacheCluster.newBuilder().setClusterName(main.getClusterName()).setEnabled(true)
					.setDefaultShard(main.getDefaultShard()).addShard(s1.build()).build();
		}

		public List<MessengerNode> getPubSubNodes(String s) { return null; }
		public MessengerNode getMessengerNode(String s, String m, ZICAgentConstants.MessageType t) { return null; }
		public String getMessengerNodeName(String s, String m) { return null; }
		public String getCurrentDeployment() { return host.getCurrentDeployment(); }
		public String getServiceName() { return host.getServiceName(); }
		protected JSONObject getResponse(ZICAgentConstants.ZICSync sync) { return null; }
	}

	@Test
	public void customHandlerRoutesShardKeyToNamedShard() throws Exception {
		RedisTestSupport.onePool("I3Shard", 2);
		RedisTestSupport.onePool("I3Shard_s1", 3);
		ZICHandler.setCustomZICHander(new TwoShardHandler(ZICHandler.getInstance()));
		try {
			CacheUtil.setCacheHandler("ShardSvc", ShardByKey.class);
			RedisKeyValueStore kv = RedisKeyValueStore.getInstance("I3Shard", "ShardSvc");
			CacheKey inS1 = new CacheKey("i3:sh", null, "s1"), inDefault = new CacheKey("i3:sh");
			kv.deleteKeys(inS1, inDefault);
			kv.setValue(inS1, "s1");
			kv.setValue(inDefault, "default");
			assertEquals("s1", kv.getValueAsString(new CacheKey("i3:sh", null, "s1")));
			assertEquals("default", kv.getValueAsString(new CacheKey("i3:sh")));
			assertEquals("default", kv.getValueAsString(new CacheKey("i3:sh", null, "nosuchshard")));
		} finally {
			CacheUtil.resetInstance("ShardSvc");
			// Drops the custom handler: the next getInstance loads oncloud.impl.ZICHandlerImpl again.
			ZICHandler.getInstance().clear("zic", null);
		}
	}

	@Test
	public void clearedOrResetPoolIsBuiltAgainFromCurrentConfiguration() throws Exception {
		String svc = "PoolSvc", pool = "I3Pool";
		RedisKeyValueStore kv = RedisKeyValueStore.getInstance(pool, svc);
		CacheKey k = new CacheKey("i3:pool");
		RedisTestSupport.onePool(pool, 6);
		kv.deleteKey(k);
		RedisTestSupport.onePool(pool, 5);
		CacheUtil.clearPool(svc, pool);
		kv.setValue(k, "in db 5");
		RedisTestSupport.onePool(pool, 6);
		CacheUtil.resetInstance(svc);
		assertNull(kv.getValueAsString(k));
		RedisTestSupport.onePool(pool, 5);
		ZICHandler.getInstance().clear("cache", svc, pool);
		assertEquals("in db 5", kv.getValueAsString(k));
	}
}
