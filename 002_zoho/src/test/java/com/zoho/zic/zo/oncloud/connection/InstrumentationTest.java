package com.zoho.zic.zo.oncloud.connection;

import static org.junit.Assert.assertEquals;

import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.CacheUtil;
import com.zoho.zic.zo.cache.redis.RedisHash;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/** Job 17: with the host's instrumentation flag on, pooled connections are timed and wrapped. */
public class InstrumentationTest {
	private final Logger calls = Logger.getLogger(RedisConnectionCall.class.getName());
	private final List<String> checkouts = new CopyOnWriteArrayList<>();
	private final Handler recorder = new Handler() {
		@Override
		public void publish(LogRecord record) {
			checkouts.add(record.getParameters()[0] + " " + record.getParameters()[1]);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@After
	public void tearDown() {
		calls.removeHandler(recorder);
		System.clearProperty("zic.instrumentation.enabled");
		CacheUtil.clearPool("TestSvc", "instpool");
	}

	@Test
	public void commandsRunOnWrappedPooledConnectionsThatGoBack() throws Exception {
		System.setProperty("zic.instrumentation.enabled", "true");
		calls.addHandler(recorder);
		RedisTestSupport.writePool("instpool", "{\"cluster_name\":\"instpool\",\"is_enabled\":true,\"clusterNode\":[{\"node_name\":\"n1\","
				+ "\"server_ip_port\":\"127.0.0.1:" + RedisTestSupport.PORT + "\",\"cache_type\":\"redis\","
				+ "\"cache_properties\":\"database=9,maxactive=1,maxwaitmillis=500\","
				+ "\"nodeRange\":[{\"range_name\":\"all\",\"start\":0,\"end\":9223372036854775807}]}]}");
		RedisKeyValueStore store = RedisKeyValueStore.getInstance("instpool", "TestSvc");
		RedisHash hash = RedisHash.getInstance("instpool", "TestSvc");
		for (int i = 0; i < 10; i++) {
			store.setValue(new CacheKey("inst:k" + i, null, null, true, 60), "v" + i);
			assertEquals("v" + i, store.getValueAsString(new CacheKey("inst:k" + i)));
			hash.setValue(new CacheKey("inst:h", null, null, true, 60), "f" + i, "w" + i);
			assertEquals("w" + i, hash.getValue(new CacheKey("inst:h"), "f" + i));
		}
		assertEquals(40, checkouts.size());
		assertEquals(40, checkouts.stream().filter("127.0.0.1 instpool_n1"::equals).count());
	}
}
