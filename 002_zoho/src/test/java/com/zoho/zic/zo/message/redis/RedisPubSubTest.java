package com.zoho.zic.zo.message.redis;

import static com.zoho.zic.zo.message.MessagePools.CHANNELS;
import static com.zoho.zic.zo.message.MessagePools.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessagePools;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.PubSubCallBack;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RedisPubSubTest {
	private static final String SVC = "I4PubSvc";

	static {
		MessagePools.write();
	}

	private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
	private final RedisPublisher pub = RedisPublisher.getInstance(SVC);
	private final RedisSubscriber sub = RedisSubscriber.getInstance(SVC);

	private final PubSubCallBack<String> callBack = new PubSubCallBack<String>() {
		@Override
		public void onMessage(String channel, String message) {
			got.add(channel + ":" + message);
		}

		@Override
		public void onPatternMessage(String pattern, String channel, String message) {
			got.add(pattern + "|" + channel + ":" + message);
		}
	};

	private String next() throws InterruptedException {
		return got.poll(5, TimeUnit.SECONDS);
	}

	private static boolean subscribed(String service, String channel) throws MessageException {
		return MessageUtil.getRedisPubSubNode(service, channel).pubsubChannels(channel).contains(channel);
	}

	@Test
	public void publishedMessageReachesTheSubscribersCallback() throws Exception {
		sub.subscribe("i4sub", callBack, "i4.sub");
		await(() -> subscribed(SVC, "i4.sub"));
		assertEquals(1, pub.publish("i4.sub", "hello"));
		assertEquals("i4.sub:hello", next());
		pub.publish("i4.sub", "quit");
	}

	@Test
	public void patternSubscriptionGetsMatchingChannels() throws Exception {
		sub.subscribePattern("i4pat", callBack, "i4.pat.*");
		await(() -> pub.publishAsync("i4.pat.x", "hi").get() == 1);
		assertEquals("i4.pat.*|i4.pat.x:hi", next());
		// "quit" drops only the pattern it came through; the subscription's "global" goes with a global quit
		pub.publish("i4.pat.x", "quit");
		pub.publishGlobal("quit");
		await(() -> pub.publish("i4.pat.x", "late") == 0);
	}

	@Test
	public void severalChannelsOnTheirPubSubNodesAndGlobal() throws Exception {
		String svc = "I4MultiSvc";
		RedisSubscriber.getInstance(svc).subscribeMulti("i4multi", callBack, CHANNELS);
		await(() -> subscribed(svc, CHANNELS[0]) && subscribed(svc, CHANNELS[1]));
		RedisPublisher publisher = RedisPublisher.getInstance(svc);
		publisher.publish(CHANNELS[0], "1");
		publisher.publish(CHANNELS[1], "2");
		Set<String> seen = new HashSet<>();
		seen.add(next());
		seen.add(next());
		assertEquals(Set.of(CHANNELS[0] + ":1", CHANNELS[1] + ":2"), seen);
		assertTrue(publisher.publishGlobal("all") > 0);
		assertEquals("global:all", next());
		publisher.publish(CHANNELS[0], "quit");
		publisher.publish(CHANNELS[1], "quit");
		await(() -> !subscribed(svc, CHANNELS[0]) && !subscribed(svc, CHANNELS[1]));
	}

	@Test
	public void poolNodeIsAddedBesideTheSingleChannelNode() throws Exception {
		String svc = "I4MergeSvc", dir = System.getProperty("zic.pool.dir");
		RedisPublisher publisher = RedisPublisher.getInstance(svc);
		publisher.publish("i4.merge.single", "x"); // builds the pub/sub node "default"
		Path one = Files.createTempDirectory("i4-merge");
		Files.writeString(one.resolve("pubsub_pool.json"), "{\"cluster_name\":\"pubsub_pool\",\"clusterNode\":["
				+ MessagePools.node("i4ps_m", ",topics=i4.merge.a") + "]}");
		System.setProperty("zic.pool.dir", one.toString());
		try {
			RedisSubscriber.getInstance(svc).subscribeMulti("i4merge", callBack, "i4.merge.a");
		} finally {
			System.setProperty("zic.pool.dir", dir);
		}
		await(() -> subscribed(svc, "i4.merge.a"));
		publisher.publish("i4.merge.a", "quit");
		await(() -> !subscribed(svc, "i4.merge.a"));
	}

	@Test
	public void singleChannelWorksAfterALookupFoundNoPubSubPool() throws Exception {
		String svc = "I4NoPoolSvc", dir = System.getProperty("zic.pool.dir");
		Path only = Files.createTempDirectory("i4-nopool");
		Files.copy(Path.of(dir, "message_pool_default.json"), only.resolve("message_pool_default.json"));
		System.setProperty("zic.pool.dir", only.toString());
		try {
			assertNull(MessageUtil.getAllPubSubNodes(svc));
			assertEquals(0, RedisPublisher.getInstance(svc).publish("i4.nopool", "x"));
		} finally {
			System.setProperty("zic.pool.dir", dir);
		}
	}

	@Test
	public void quitMessageEndsTheSubscription() throws Exception {
		sub.subscribe("i4quit", callBack, "i4.quit");
		await(() -> subscribed(SVC, "i4.quit"));
		pub.publish("i4.quit", "QUIT");
		await(() -> !subscribed(SVC, "i4.quit"));
		assertEquals(0, pub.publish("i4.quit", "after"));
		assertNull(got.poll());
	}

	@Test
	public void secondQuitLeavesNoReplyForTheNextCall() throws Exception {
		CompletableFuture<Void> busy = new CompletableFuture<>(), quitsSent = new CompletableFuture<>();
		sub.subscribe("i4race", new PubSubCallBack<String>() {
			@Override
			public void onMessage(String channel, String message) {
				busy.complete(null);
				quitsSent.join();
			}

			@Override
			public void onPatternMessage(String pattern, String channel, String message) {
			}
		}, "i4.race");
		await(() -> subscribed(SVC, "i4.race"));
		pub.publish("i4.race", "first");
		busy.get(5, TimeUnit.SECONDS);
		pub.publish("i4.race", "quit");
		pub.publishGlobal("quit");
		quitsSent.complete(null);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("i4race Pubsub subcriber")) {
				t.join(5000);
			}
		}
		assertEquals(0, pub.publish("i4.race.other", "x"));
		assertTrue(MessageUtil.getRedisPubSubNode(SVC, "i4.race").pubsubChannels("i4.race*").isEmpty());
	}

	@Test
	public void failingCallbackEndsItsSubscriptionAndTheNodeStillWorks() throws Exception {
		sub.subscribe("i4fail", new PubSubCallBack<String>() {
			@Override
			public void onMessage(String channel, String message) {
				throw new IllegalStateException("callback failed");
			}

			@Override
			public void onPatternMessage(String pattern, String channel, String message) {
			}
		}, "i4.fail");
		await(() -> subscribed(SVC, "i4.fail"));
		pub.publish("i4.fail", "boom");
		await(() -> !subscribed(SVC, "i4.fail"));
		assertEquals(0, pub.publish("i4.fail", "again"));
	}

	@Test
	public void blankTopicFailsWithMT101() {
		try {
			pub.publish("", "m");
			fail();
		} catch (MessageException e) {
			assertEquals("MT101", e.getCode().getErrorCode());
		}
	}
}
