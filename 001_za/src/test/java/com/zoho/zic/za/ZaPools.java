package com.zoho.zic.za;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes pool files (<pool>.json in the folder of the setting zic.pool.dir) that the
 * IAMZICHandlerImpl stand-in reads, for the local Redis on the port of the setting redis.port.
 */
public final class ZaPools {
	public static final int PORT = Integer.getInteger("redis.port", 6379);
	private static final Path DIR;

	static {
		try {
			DIR = Files.createTempDirectory("za-pools");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("zic.pool.dir", DIR.toString());
	}

	private ZaPools() {
	}

	/** A node on the local Redis taking hashes in [start, end), in the given database. */
	public static String node(String name, String props, long start, long end) {
		return "{\"node_name\":\"" + name + "\",\"server_ip_port\":\"127.0.0.1:" + PORT + "\",\"cache_type\":\"redis\","
				+ "\"cache_properties\":\"" + props + "\",\"nodeRange\":[{\"range_name\":\"" + name + "\",\"start\":" + start
				+ ",\"end\":" + end + "}]}";
	}

	public static String write(String pool, String... nodes) {
		String json = "{\"cluster_name\":\"" + pool + "\",\"is_enabled\":true,\"clusterNode\":[" + String.join(",", nodes) + "]}";
		try {
			Files.write(DIR.resolve(pool + ".json"), json.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return pool;
	}

	/** A pool of one node that takes every key. */
	public static String onePool(String pool, String props) {
		return write(pool, node("node1", props, 0, Long.MAX_VALUE));
	}
}
