package com.zoho.zic.za.cache.monitoring;

import com.zoho.zic.za.jedis.BinaryJedis;
import com.zoho.zic.za.jedis.Jedis;

import java.lang.reflect.Field;

/**
 * A pooled client handed out when instrumentation is on (the node's ip and name that callers pass
 * are not kept). Jedis 3 runs every command on its final field client, so that field is pointed at
 * the pooled client's Client: commands run on the pooled connection, no second connection is
 * opened, and close() hands the pooled client back to its pool.
 */
public class WrappedJedis extends Jedis {
	private final Jedis pooled;

	public WrappedJedis(Jedis jedis, String ip, String nodeName) throws Exception {
		this.pooled = jedis;
		Field client = BinaryJedis.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(this, jedis.getClient());
	}

	@Override
	public void close() {
		pooled.close();
	}
}
