package com.zoho.zic.zo.message;

import com.zoho.zic.zo.RedisTestSupport;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Writes the message node ("message_pool_default", database 2) and the pub/sub nodes
 * ("pubsub_pool": one node per channel of CHANNELS) for the local Redis; waits with a bound.
 */
public final class MessagePools {
	public static final String[] CHANNELS = {"msg.multi.a", "msg.multi.b"};

	private MessagePools() {
	}

	public static void write() {
		RedisTestSupport.writePool("message_pool_default", "{\"cluster_name\":\"message_pool_default\",\"clusterNode\":[" + node("default", "") + "]}");
		RedisTestSupport.writePool("pubsub_pool", "{\"cluster_name\":\"pubsub_pool\",\"clusterNode\":[" + node("msgps_a", ",topics=" + CHANNELS[0]) + ","
				+ node("msgps_b", ",topics=" + CHANNELS[1]) + "]}");
	}

	public static String node(String name, String props) {
		return "{\"node_name\":\"" + name + "\",\"server_ip_port\":\"127.0.0.1:" + RedisTestSupport.PORT
				+ "\",\"cache_type\":\"redis\",\"cache_properties\":\"database=2,maxactive=20" + props + "\"}";
	}

	/** Polls the condition for at most 5 seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
