/*
 * Writes and reads one key through RedisKeyValueStore and another through the RedisNode that the
 * za CacheUtil returns for the same pool. It then subscribes to channel "example" and publishes
 * until its callback has seen a message. The pools are read from the files in example/pools.
 */
package com.zoho.zic.example;

import com.zoho.zic.za.cache.CacheUtil;
import com.zoho.zic.za.cache.redis.RedisNode;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.redis.RedisKeyValueStore;
import com.zoho.zic.zo.message.PubSubCallBack;
import com.zoho.zic.zo.message.redis.RedisPublisher;
import com.zoho.zic.zo.message.redis.RedisSubscriber;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stores and reads a value through both parts of the library, then publishes to a channel it has
 * subscribed to, against the pools in example/pools.
 */
public class Example {
	private static final String SERVICE = "ExampleSvc";
	private static final String POOL = "localcache";

	public static void main(String[] args) throws Exception {
		RedisKeyValueStore store = RedisKeyValueStore.getInstance(POOL, SERVICE);
		store.setValue(new CacheKey("example:zo"), "stored by 002_zoho");
		System.out.println("002_zoho read: " + store.getValueAsString(new CacheKey("example:zo")));

		RedisNode node = CacheUtil.getRedisNode(SERVICE, POOL, new com.zoho.zic.za.cache.CacheKey("example:za"));
		node.set("example:za", "stored by 001_za");
		System.out.println("001_za read: " + node.get("example:za"));

		CountDownLatch received = new CountDownLatch(1);
		RedisSubscriber.getInstance(SERVICE).subscribe("example", new PubSubCallBack<String>() {
			@Override
			public void onMessage(String channel, String message) {
				System.out.println("received on " + channel + ": " + message);
				received.countDown();
			}

			@Override
			public void onPatternMessage(String pattern, String channel, String message) {
			}
		}, "example");
		RedisPublisher publisher = RedisPublisher.getInstance(SERVICE);
		// The subscription may not be active yet when the first message goes out, so the message
		// is published again every 200 ms until the latch counts down.
		while (!received.await(200, TimeUnit.MILLISECONDS)) {
			publisher.publish("example", "hello from the example");
		}
		publisher.publish("example", "quit");
		// System.exit ends the JVM regardless of any threads the subscriber or the pools may have
		// started.
		System.exit(0);
	}
}
