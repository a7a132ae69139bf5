/*
 * Runs Redis pub/sub through RedisPublisher and RedisSubscriber. Each test subscribes a
 * PubSubCallBack, polls PUBSUB CHANNELS on the channel's node until the subscription shows,
 * publishes, and reads what the callback put on the queue. A "quit" message, in upper or lower
 * case, on a channel or through publishGlobal, ends the matching subscription, and most tests send
 * one so none stays open. Pool files are written in a static block, before the publisher and
 * subscriber fields are built.
 */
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
	private static final String SVC = "MsgPubSvc";

	static {
		MessagePools.write();
	}

	/**
	 * JUnit makes a new instance per test, so each test reads its own queue.
	 */
	private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
	private final RedisPublisher pub = RedisPublisher.getInstance(SVC);
	private final RedisSubscriber sub = RedisSubscriber.getInstance(SVC);

	private final PubSubCallBack<String> callBack = new PubSubCallBack<String>() {
		@Override
		public void onMessage(String channel, String message) {
			// Plain messages are recorded as channel:message, pattern messages as
			// pattern|channel:message.
			got.add(channel + ":" + message);
		}

		@Override
		public void onPatternMessage(String pattern, String channel, String message) {
			got.add(pattern + "|" + channel + ":" + message);
		}
	};

	private String next() throws InterruptedException {
		// Waits up to five seconds and gives null if nothing arrived.
		return got.poll(5, TimeUnit.SECONDS);
	}

	private static boolean subscribed(String service, String channel) throws MessageException {
		// True once the node that serves this channel lists it among its subscribed channels.
		return MessageUtil.getRedisPubSubNode(service, channel).pubsubChannels(channel).contains(channel);
	}

	@Test
	public void publishedMessageReachesTheSubscribersCallback() throws Exception {
		sub.subscribe("msgsub", callBack, "msg.sub");
		await(() -> subscribed(SVC, "msg.sub"));
		// The count is the number of receivers, here the one subscription.
		assertEquals(1, pub.publish("msg.sub", "hello"));
		assertEquals("msg.sub:hello", next());
		// Ends the subscription so it does not outlive the test.
		pub.publish("msg.sub", "quit");
	}

	@Test
	public void patternSubscriptionGetsMatchingChannels() throws Exception {
		sub.subscribePattern("msgpat", callBack, "msg.pat.*");
		// Pattern subscriptions do not show in PUBSUB CHANNELS, so the test publishes until one
		// receiver counts the message. Earlier attempts reached no one, so only one "hi" is
		// queued.
		await(() -> pub.publishAsync("msg.pat.x", "hi").get() == 1);
		assertEquals("msg.pat.*|msg.pat.x:hi", next());
		// "quit" drops only the pattern it came through; the subscription's "global" goes with a global quit
		pub.publish("msg.pat.x", "quit");
		pub.publishGlobal("quit");
		// Zero receivers once both quits have been handled.
		await(() -> pub.publish("msg.pat.x", "late") == 0);
	}

	@Test
	public void severalChannelsOnTheirPubSubNodesAndGlobal() throws Exception {
		String svc = "MsgMultiSvc";
		RedisSubscriber.getInstance(svc).subscribeMulti("msgmulti", callBack, CHANNELS);
		// Each channel lives on its own node of pubsub_pool, so both nodes are checked.
		await(() -> subscribed(svc, CHANNELS[0]) && subscribed(svc, CHANNELS[1]));
		RedisPublisher publisher = RedisPublisher.getInstance(svc);
		publisher.publish(CHANNELS[0], "1");
		publisher.publish(CHANNELS[1], "2");
		Set<String> seen = new HashSet<>();
		// Delivery order across two nodes is not fixed, so the two messages are compared as a set.
		seen.add(next());
		seen.add(next());
		assertEquals(Set.of(CHANNELS[0] + ":1", CHANNELS[1] + ":2"), seen);
		assertTrue(publisher.publishGlobal("all") > 0);
		// Global messages reach the callback with the channel name "global".
		assertEquals("global:all", next());
		publisher.publish(CHANNELS[0], "quit");
		publisher.publish(CHANNELS[1], "quit");
		await(() -> !subscribed(svc, CHANNELS[0]) && !subscribed(svc, CHANNELS[1]));
	}

	@Test
	public void poolNodeIsAddedBesideTheSingleChannelNode() throws Exception {
		String svc = "MsgMergeSvc", dir = System.getProperty("zic.pool.dir");
		RedisPublisher publisher = RedisPublisher.getInstance(svc);
		publisher.publish("msg.merge.single", "x"); // builds the pub/sub node "default"
		Path one = Files.createTempDirectory("msg-merge");
		// A pool directory holding only a pubsub_pool file, with one node for msg.merge.a.
		Files.writeString(one.resolve("pubsub_pool.json"), "{\"cluster_name\":\"pubsub_pool\",\"clusterNode\":["
				+ MessagePools.node("msgps_m", ",topics=msg.merge.a") + "]}");
		System.setProperty("zic.pool.dir", one.toString());
		try {
			RedisSubscriber.getInstance(svc).subscribeMulti("msgmerge", callBack, "msg.merge.a");
		} finally {
			// Restored in finally so later tests read the shared pool directory.
			System.setProperty("zic.pool.dir", dir);
		}
		await(() -> subscribed(svc, "msg.merge.a"));
		publisher.publish("msg.merge.a", "quit");
		await(() -> !subscribed(svc, "msg.merge.a"));
	}

	@Test
	public void singleChannelWorksAfterALookupFoundNoPubSubPool() throws Exception {
		String svc = "MsgNoPoolSvc", dir = System.getProperty("zic.pool.dir");
		Path only = Files.createTempDirectory("msg-nopool");
		Files.copy(Path.of(dir, "message_pool_default.json"), only.resolve("message_pool_default.json"));
		System.setProperty("zic.pool.dir", only.toString());
		try {
			// The directory holds only the message pool file, so no pub/sub pool is found;
			// publishing still goes through, to no receiver.
			assertNull(MessageUtil.getAllPubSubNodes(svc));
			assertEquals(0, RedisPublisher.getInstance(svc).publish("msg.nopool", "x"));
		} finally {
			System.setProperty("zic.pool.dir", dir);
		}
	}

	@Test
	public void quitMessageEndsTheSubscription() throws Exception {
		sub.subscribe("msgquit", callBack, "msg.quit");
		await(() -> subscribed(SVC, "msg.quit"));
		// Upper-case QUIT ends the subscription as well.
		pub.publish("msg.quit", "QUIT");
		await(() -> !subscribed(SVC, "msg.quit"));
		assertEquals(0, pub.publish("msg.quit", "after"));
		// Neither the QUIT nor the later message was passed to the callback.
		assertNull(got.poll());
	}

	@Test
	public void secondQuitLeavesNoReplyForTheNextCall() throws Exception {
		CompletableFuture<Void> busy = new CompletableFuture<>(), quitsSent = new CompletableFuture<>();
		// The callback blocks on the first message until both quits are sent, so the channel quit
		// and the global quit arrive while it is busy.
		sub.subscribe("msgrace", new PubSubCallBack<String>() {
			@Override
			public void onMessage(String channel, String message) {
				busy.complete(null);
				quitsSent.join();
			}

			@Override
			public void onPatternMessage(String pattern, String channel, String message) {
			}
		}, "msg.race");
		await(() -> subscribed(SVC, "msg.race"));
		pub.publish("msg.race", "first");
		busy.get(5, TimeUnit.SECONDS);
		pub.publish("msg.race", "quit");
		pub.publishGlobal("quit");
		quitsSent.complete(null);
		// Waits for the subscriber thread, found by its name, to end before checking that nothing
		// is left.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("msgrace Pubsub subcriber")) {
				t.join(5000);
			}
		}
		assertEquals(0, pub.publish("msg.race.other", "x"));
		// No msg.race channel is left subscribed on that node.
		assertTrue(MessageUtil.getRedisPubSubNode(SVC, "msg.race").pubsubChannels("msg.race*").isEmpty());
	}

	@Test
	public void failingCallbackEndsItsSubscriptionAndTheNodeStillWorks() throws Exception {
		sub.subscribe("msgfail", new PubSubCallBack<String>() {
			@Override
			public void onMessage(String channel, String message) {
				// A throwing callback ends its own subscription; the checks below show the node
				// still answers publishes.
				throw new IllegalStateException("callback failed");
			}

			@Override
			public void onPatternMessage(String pattern, String channel, String message) {
			}
		}, "msg.fail");
		await(() -> subscribed(SVC, "msg.fail"));
		pub.publish("msg.fail", "boom");
		await(() -> !subscribed(SVC, "msg.fail"));
		assertEquals(0, pub.publish("msg.fail", "again"));
	}

	@Test
	public void blankTopicFailsWithMT101() {
		try {
			pub.publish("", "m");
			fail();
		} catch (MessageException e) {
			// An empty topic is refused with MT101.
			assertEquals("MT101", e.getCode().getErrorCode());
		}
	}
}
