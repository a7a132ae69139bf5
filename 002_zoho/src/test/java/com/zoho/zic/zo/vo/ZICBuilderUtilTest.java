/*
 * Passes pool JSON in the host's format to ZICBuilderUtil and checks which input it rejects: a
 * pool with no clusterNode array, a node whose server_ip_port has no port, and a node without a
 * range name. A last test checks that credentials given as "user:@:password" in sync_cluster_name
 * make the pool log in to Redis as that ACL user.
 */
package com.zoho.zic.zo.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zoho.jedis.v448.Jedis;
import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;

import org.junit.Test;

/** The error paths of the host's pool JSON, and its credentials. */
public class ZICBuilderUtilTest {
	private static final String HOST = "127.0.0.1:" + RedisTestSupport.PORT;

	/**
	 * One node on database 2 with topic t1 and one range from 0 to Long.MAX_VALUE. Callers vary
	 * only the name and the address.
	 */
	private static String node(String name, String ipPort) {
		return "{\"node_name\":\"" + name + "\",\"server_ip_port\":\"" + ipPort + "\",\"cache_type\":\"redis\","
				+ "\"cache_properties\":\"database=2,topics=t1\",\"nodeRange\":[{\"range_name\":\"all\",\"start\":0,\"end\":9223372036854775807}]}";
	}

	@Test
	public void poolWithoutNodeArrayGivesNoConfiguration() {
		String json = "{\"cluster_name\":\"nonodes\",\"is_enabled\":true}";
		assertNull(ZICBuilderUtil.toCacheCluster(json));
		assertNull(ZICBuilderUtil.toPubSubNodes(json));
		assertNull(ZICBuilderUtil.toMessengerNode(json, ZICAgentConstants.MessageType.MESSAGE));
	}

	@Test
	public void nodeWithoutPortIsNotUsed() throws Exception {
		String pool = RedisTestSupport.writePool("noportpool", "{\"cluster_name\":\"noportpool\",\"is_enabled\":true,\"clusterNode\":["
				+ node("n1", "127.0.0.1") + "]}");
		try {
			RedisKeyValueStore.getInstance(pool, "TestSvc").getValueAsString(new CacheKey("k"));
			fail();
		} catch (CacheException e) {
			// The pool's only node has no port, so no connection can be built and the lookup fails
			// with C102.
			assertEquals("C102", e.getCode().getErrorCode());
		}
		String nodes = "{\"cluster_name\":\"ps\",\"clusterNode\":[" + node("p1", HOST) + "," + node("p2", "127.0.0.1") + "," + node("p3", HOST) + "]}";
		assertEquals(1, ZICBuilderUtil.toPubSubNodes(nodes).size());
		// For a cache cluster, one bad node makes the whole result null, whereas the pub/sub list
		// above still came back, with one node.
		assertNull(ZICBuilderUtil.toCacheCluster("{\"cluster_name\":\"c\",\"clusterNode\":[" + node("n1", HOST) + "," + node("n2", "127.0.0.1") + "]}"));
		// Dropping range_name from an otherwise valid node is enough to reject the cluster.
		assertNull(ZICBuilderUtil.toCacheCluster("{\"cluster_name\":\"c\",\"clusterNode\":[" + node("n1", HOST).replace("\"range_name\":\"all\",", "") + "]}"));
		assertNull(ZICBuilderUtil.toMessengerNode("{\"cluster_name\":\"m\",\"clusterNode\":[" + node("m1", "127.0.0.1") + "]}", ZICAgentConstants.MessageType.MESSAGE));
	}

	@Test
	public void credentialsUserAtPasswordLogTheNodeInAsThatUser() throws Exception {
		try (Jedis admin = new Jedis("127.0.0.1", RedisTestSupport.PORT)) {
			// The user logs in with auth-pw and may only touch keys matching auth:*.
			admin.aclSetUser("zic-auth-test", "reset", "on", ">auth-pw", "~auth:*", "+@all");
		}
		try {
			String pool = RedisTestSupport.writePool("authpool", "{\"cluster_name\":\"authpool\",\"is_enabled\":true,"
					+ "\"is_sync_enabled_for_get\":true,\"sync_cluster_name\":\"zic-auth-test:@:auth-pw\",\"clusterNode\":[" + node("n1", HOST) + "]}");
			RedisKeyValueStore store = RedisKeyValueStore.getInstance(pool, "TestSvc");
			store.setValue(new CacheKey("auth:k", null, null, true, 60), "secret-value");
			assertEquals("secret-value", store.getValueAsString(new CacheKey("auth:k")));
			store.deleteKey(new CacheKey("auth:k"));
			try {
				// other:k falls outside auth:*, so CON100 here shows that the pool logged in as
				// zic-auth-test and not as the default user.
				store.setValue(new CacheKey("other:k", null, null, true, 60), "x");
				fail("the default user could write any key");
			} catch (CacheException e) {
				assertEquals("CON100", e.getCode().getErrorCode());
			}
		} finally {
			// The user is deleted in finally so that it does not outlive a failed test on the
			// shared server.
			try (Jedis admin = new Jedis("127.0.0.1", RedisTestSupport.PORT)) {
				admin.aclDelUser("zic-auth-test");
			}
		}
	}
}
