/*
 * Writes registry data files for service RegSvc and turns on zic.enabled, then checks that stores,
 * the publisher, stream nodes and AgentConfiguration get their settings from ZICRegistryServer
 * through ZICProxy. The data files are a pool with a default shard and a shard s2, a pub/sub node
 * and a message node. The tests also cover error handling: a registry error reaches the caller as
 * a ZICAPIException with the same code, and a non-200 answer becomes API101. A last test checks
 * that maps and empty lists survive the argument converter. RegistryTestSupport starts the
 * registry and sets zic.url once per JVM; setUp rewrites the files for every test, and tearDown
 * restores the settings.
 */
package com.zoho.zic.zo.oncloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.iam.zic.ZICAgentAPIProto;
import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.JedisPubSub;
import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.CacheUtil;
import com.zoho.zic.zo.cache.CacheHandler;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.TopicPartition;
import com.zoho.zic.zo.message.redis.RedisMessageNode;
import com.zoho.zic.zo.message.redis.RedisPublisher;
import com.zoho.zic.zo.oncloud.api.APIProxy;
import com.zoho.zic.zo.oncloud.api.ArgumentConverter;
import com.zoho.zic.zo.oncloud.api.DefaultArgumentConverter;
import com.zoho.zic.zo.oncloud.api.ZICAPIException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * With zic.enabled=true the configuration, named shards included, comes from the
 * registry stand-in over ZICProxy.
 */
public class ZICProxyTest {
	private static final String SVC = "RegSvc";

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

	/** Calls getAgentConfiguration on the registry stand-in under the given path, with the given form parameters. */
	private static final class FormProxy extends APIProxy {
		private final Map<String, String> params;

		FormProxy(String path, Map<String, String> params) {
			super(path, 1.0);
			this.params = params;
		}

		ZICAgentAPIProto.AgentConfig getAgentConfiguration() throws Throwable {
			Method m = ZICAgentAPI.class.getMethod("getAgentConfiguration", String.class);
			// The proxy argument is passed as null because the invoke below never reads it.
			return (ZICAgentAPIProto.AgentConfig) invoke(null, m, new Object[] { IAMProxy.getServiceName() });
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// The registry's only context is /zic/invoker/1.0. With version 1.0, the path
			// /zic/invoker is expected to reach it, while /zic/nosuch draws a 404.
			return execute(method, args, RegistryTestSupport.URL, params, null);
		}

		@Override
		protected String createMethodSignature(Method m) {
			// The registry hashes method signatures under REGISTRY_API_NAME, which lacks this
			// package's ".zo." segment. Dropping that segment makes the method id match an entry
			// in the registry's table.
			return super.createMethodSignature(m).replace(".zo.", ".");
		}

		@Override
		protected String getRequestId() {
			return "test";
		}

		@Override
		protected String sign() {
			try {
				// The registry's checkToken requires the token to start with the agent name plus
				// ":" and checks its HMAC against iam.security.secret, which
				// RegistryTestSupport.set always sets. For that reason getAgentName must give the
				// same service name that sign() puts into the token.
				return SecurityUtil.sign();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected String getAgentName() {
			return IAMProxy.getServiceName();
		}
	}

	/**
	 * A node on the local Redis server with the given database and one range from 0 to
	 * Long.MAX_VALUE (9223372036854775807).
	 */
	private static String node(String name, int db) {
		return "node { node_name: \"" + name + "\" cluster_host: \"127.0.0.1:" + RedisTestSupport.PORT + "\" node_type: 1"
				+ " node_pool_props { prop_name: \"database\" prop_value: \"" + db + "\" }"
				+ " range { range_name: \"all\" start: 0 end: 9223372036854775807 } }";
	}

	/**
	 * In the registry's node files, message_type 1 is pub/sub and 2 is message.
	 * getMessengerNodeName searches the topics field.
	 */
	private static String messenger(String name, int type, String topic) {
		return "node_name: \"" + name + "\" message_type: " + type + " cluster_host: \"127.0.0.1:" + RedisTestSupport.PORT
				+ "\" node_type: 1 topics: \"" + topic + "\"";
	}

	@Before
	public void setUp() throws Exception {
		// The default shard uses database 5 and shard s2 uses database 6. The registry reads these
		// files again on every call.
		RegistryTestSupport.write(SVC + "/pool/regpool.txtpb", "cluster_name: \"regpool\" is_enabled: true"
				+ " default_shard { shard_name: \"default\" is_enabled: true " + node("n1", 5) + " }"
				+ " shard { shard_name: \"s2\" is_enabled: true " + node("n2", 6) + " }");
		RegistryTestSupport.write(SVC + "/node/regps.txtpb", messenger("regps", 1, "regchan"));
		RegistryTestSupport.write(SVC + "/node/regstream.txtpb", messenger("regstream", 2, "regtopic"));
		RegistryTestSupport.set("zic.enabled", "true");
	}

	@After
	public void tearDown() {
		RegistryTestSupport.restore();
	}

	@Test
	public void poolsNodesAndAgentConfigComeFromTheRegistry() throws Exception {
		CacheUtil.setCacheHandler(SVC, ShardByKey.class);
		RedisKeyValueStore store = RedisKeyValueStore.getInstance("regpool", SVC);
		store.setValue(new CacheKey("reg:a"), "A");
		// The third CacheKey argument is the shard key, so "s2" sends this value to database 6.
		store.setValue(new CacheKey("reg:b", null, "s2"), "B");
		assertEquals("A", store.getValueAsString(new CacheKey("reg:a", null, "nosuchshard"))); // the default shard
		// A direct Redis connection confirms where each value landed and deletes it.
		try (Jedis jedis = new Jedis("127.0.0.1", RedisTestSupport.PORT)) {
			jedis.select(5);
			assertEquals("A", jedis.get("reg:a"));
			jedis.del("reg:a");
			jedis.select(6);
			assertEquals("B", jedis.get("reg:b"));
			jedis.del("reg:b");

			CompletableFuture<String> received = new CompletableFuture<>();
			JedisPubSub sub = new JedisPubSub() {
				@Override
				public void onMessage(String channel, String message) {
					received.complete(message);
					// unsubscribe() ends the blocking subscribe call, so the subscriber thread can
					// close its connection.
					unsubscribe();
				}
			};
			Thread subscriber = new Thread(() -> {
				try (Jedis j = new Jedis("127.0.0.1", RedisTestSupport.PORT)) {
					j.subscribe(sub, "regchan");
				}
			});
			subscriber.setDaemon(true);
			subscriber.start();
			long deadline = System.currentTimeMillis() + 5000;
			// publish returns the number of receivers. The subscriber thread may not be subscribed
			// yet, so publishing is retried every 20 ms until someone receives the message or 5
			// seconds pass.
			while (RedisPublisher.getInstance(SVC).publish("regchan", "hello") == 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertEquals("hello", received.get(5, TimeUnit.SECONDS));
		}

		// The node is found by topic: regstream is the only node file that lists regtopic.
		RedisMessageNode streams = MessageUtil.getStreamNode(SVC, "regtopic");
		TopicPartition topic = new TopicPartition("regtopic", 0);
		// The test compares the length before and after the add, not an absolute count, since the
		// stream may already hold entries.
		long before = streams.xlen(topic);
		streams.xadd(new MessageRecord<>(topic, Map.of("k", "v")));
		assertEquals(before + 1, streams.xlen(topic));
		RedisTestSupport.delete(1, "regtopic_part_0");

		// AgentConfiguration was loaded in RegistryTestSupport's static block from agent.txtpb,
		// whose ear.secret.label is LABEL.
		assertEquals(RegistryTestSupport.LABEL,
				AgentConfiguration.getInstance("TestSvc").getValue(AgentConfiguration.AgentConf.EAR_SECRET_LABEL));
	}

	@Test
	public void registryErrorReachesTheCallerAsZICAPIException() throws Exception {
		try {
			// There is no nopool.txtpb, so the registry's read throws G102 "Not found" and sends
			// it back as an ErrorResponse; the client must rethrow it with the same code and
			// description.
			ZICProxy.getInstance().getAgentAPI().getCachePool(SVC, "nopool", "local");
			fail();
		} catch (ZICAPIException e) {
			assertEquals("G102", e.getCode().getErrorCode());
			assertEquals("General Error", e.getCode().getDescription());
		}
	}

	@Test
	public void formParametersAreEncodedAndANon200AnswerIsAPI101() throws Throwable {
		// The note value holds %, & and = characters and a non-ASCII letter. Sent unencoded, "100%
		// " would make the registry's URLDecoder throw, and the call would fail with G101 instead
		// of returning the configuration.
		assertEquals(RegistryTestSupport.LABEL,
				new FormProxy("/zic/invoker", Map.of("note", "100% & a=b \u00e9")).getAgentConfiguration().getAppConfig(0).getConfigValue());
		try {
			// Null form parameters are allowed. The 404 answer must surface as API101, with the
			// HTTP code kept in the error code object.
			new FormProxy("/zic/nosuch", null).getAgentConfiguration();
			fail();
		} catch (ZICAPIException e) {
			assertEquals("API101", e.getCode().getErrorCode());
			assertEquals(404, e.getCode().getHttpResponseCode());
		}
	}

	@Test
	public void mapsAndEmptyListsKeepTheirValuesThroughTheConverter() throws Exception {
		ArgumentConverter c = new DefaultArgumentConverter();
		Map<String, Integer> ints = Map.of("a", 1, "b", 2);
		assertEquals(ints, c.getObject(c.convertToArg(ints)));
		Map<Long, ZICAgentAPIProto.AgentConfig> messages = Map.of(7L, ZICAgentAPIProto.AgentConfig.newBuilder()
				.addAppConfig(ZICAgentAPIProto.Configuration.newBuilder().setConfigName("n").setConfigValue("v")).build());
		assertEquals(messages, c.getObject(c.convertToArg(messages)));
		// NoNodesSvc has no node folder, so the registry's nodes() returns an empty list. The
		// client must get an empty list back, not null.
		assertEquals(List.of(), ZICProxy.getInstance().getAgentAPI().getPubSubNodes("NoNodesSvc", "local"));
	}
}
