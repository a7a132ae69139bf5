package com.zoho.zic.zo;

import com.zoho.jedis.v448.Jedis;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Points the IAMZICHandlerImpl stand-in at a folder of pool files and writes them for the local
 * Redis (port from the setting redis.port).
 */
public final class RedisTestSupport {
	public static final int PORT = Integer.getInteger("redis.port", 6379);
	private static final Path POOL_DIR;

	static {
		try {
			POOL_DIR = Files.createTempDirectory("zic-pools");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("zic.pool.dir", POOL_DIR.toString());
		System.setProperty("iam.service.name", "TestSvc");
	}

	private RedisTestSupport() {
	}

	/** A pool of one node on the local Redis that takes every key, in the given database. */
	public static String onePool(String pool, int db) {
		return write(pool, node("node1", "database=" + db + ",maxactive=20", 0, Long.MAX_VALUE));
	}

	/** A node on the local Redis taking hashes in [start, end), with the given pool properties. */
	public static String node(String name, String props, long start, long end) {
		return "{\"node_name\":\"" + name + "\",\"server_ip_port\":\"127.0.0.1:" + PORT + "\",\"cache_type\":\"redis\","
				+ "\"cache_properties\":\"" + props + "\",\"nodeRange\":[{\"range_name\":\"" + name
				+ "\",\"start\":" + start + ",\"end\":" + end + "}]}";
	}

	public static String write(String pool, String... nodes) {
		return writePool(pool, "{\"cluster_name\":\"" + pool + "\",\"is_enabled\":true,\"clusterNode\":[" + String.join(",", nodes) + "]}");
	}

	/** Deletes the keys from the given database of the local Redis. */
	public static void delete(int db, String... keys) {
		try (Jedis redis = new Jedis("127.0.0.1", PORT)) {
			redis.select(db);
			redis.del(keys);
		}
	}

	public static String writePool(String pool, String json) {
		try {
			Files.write(POOL_DIR.resolve(pool + ".json"), json.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return pool;
	}
}
