/*
 * Runs Redis streams on database 2 through the message API. Writer appends records and keeps the
 * offsets Redis returned. Subclasses of RedisMessageReader and RedisMessageGroupReader pick the
 * start offset and collect entries, and RedisMessageNode is called directly for add, range, group
 * read, pending, claim and ack. A raw Jedis connection opened once for the class deletes the three
 * streams before and after, and creates consumer groups. The last test points the pool directory
 * at an empty folder to get the missing-configuration error.
 */
package com.zoho.zic.zo.message.redis;

import static com.zoho.zic.zo.message.MessagePools.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.StreamEntryID;
import com.zoho.jedis.v448.resps.StreamPendingEntry;
import com.zoho.zic.zo.RedisTestSupport;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessagePools;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.TopicPartition;
import com.zoho.zic.zo.message.ZICMessageNode;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RedisStreamTest {
	private static final String SVC = "MsgStreamSvc";
	private static final String[] STREAMS = {"msg.stream.read", "msg.stream.group", "msg.stream.node"};
	private static Jedis redis;

	@BeforeClass
	public static void clean() {
		MessagePools.write();
		redis = new Jedis("127.0.0.1", RedisTestSupport.PORT);
		// Database 2 is the one MessagePools gives every message node.
		redis.select(2);
		// Drops streams left by an earlier run so offsets and lengths start from empty.
		redis.del(STREAMS);
	}

	@AfterClass
	public static void close() {
		redis.del(STREAMS);
		redis.close();
	}

	/** Collects what it wrote (with the offsets Redis gave) and what failed. */
	static class Writer extends RedisMessageWriter {
		final List<MessageRecord<String, String>> written = new CopyOnWriteArrayList<>();
		final List<Exception> failed = new CopyOnWriteArrayList<>();

		Writer(String service) {
			super(service);
		}

		/**
		 * Wraps the value as a one-field entry "v" and returns the offset of the last record
		 * onSuccess added, so it relies on success being reported before write returns.
		 */
		RedisMessageOffSet write(String topic, String value) {
			write(new RedisMessageRecord<>(topic, Collections.singletonMap("v", value)));
			return (RedisMessageOffSet) written.get(written.size() - 1).getOffSet();
		}

		@Override
		public void onSuccess(MessageRecord<String, String> record) {
			written.add(record);
		}

		@Override
		public void onException(MessageRecord<String, String> record, Exception e) {
			failed.add(e);
		}
	}

	@Test
	public void readerReadsFromItsOffsetAndCommits() throws Exception {
		Writer writer = new Writer(SVC);
		// Offset of "a"; the reader below starts after it.
		RedisMessageOffSet first = writer.write(STREAMS[0], "a");
		writer.write(STREAMS[0], "b");
		writer.write(STREAMS[0], "c");
		List<String> read = new CopyOnWriteArrayList<>();
		RedisMessageReader reader = new RedisMessageReader(SVC, Collections.singletonList(STREAMS[0])) {
			@Override
			protected RedisMessageOffSet getOffset(String topic) {
				return first; // entries after it
			}

			@Override
			protected boolean onMessage(MessageRecord<String, String> record) {
				read.add(record.getEntry("v"));
				return true;
			}
		};
		// Reading runs apart from the test thread; await polls until both later entries have
		// arrived.
		reader.subscribe();
		await(() -> read.size() == 2);
		assertEquals(List.of("b", "c"), read); // one a fetch: the commit moved the offset
		assertTrue(writer.failed.isEmpty());
	}

	@Test
	public void idleReaderPollsInALoopAndPollsAgainAfterResubscribing() throws Exception {
		List<Integer> depths = new CopyOnWriteArrayList<>();
		// var keeps the anonymous type, so stop can be called on it.
		var reader = new RedisMessageReader(SVC, Collections.singletonList(STREAMS[0])) {
			@Override
			protected RedisMessageOffSet getOffset(String topic) {
				return null;
			}

			@Override
			protected boolean onMessage(MessageRecord<String, String> record) {
				return true;
			}

			@Override
			protected List<MessageRecord<String, String>> doFetch(Map<TopicPartition, RedisMessageOffSet> entries) throws MessageException {
				// Records the stack depth of each fetch; equal depths show later polls do not nest
				// inside earlier ones.
				depths.add(Thread.currentThread().getStackTrace().length);
				return super.doFetch(entries);
			}

			void stop() {
				unSubscribe();
			}
		};
		reader.subscribe();
		await(() -> depths.size() == 2); // the second poll comes after a back-off of one second
		assertEquals(depths.get(0), depths.get(1));
		Thread.sleep(200); // in the next back-off
		reader.stop();
		// Counts polls after the stop, so the await below proves that resubscribing started
		// polling again.
		int polls = depths.size();
		reader.subscribe();
		await(() -> depths.size() > polls);
		Thread.sleep(200);
		reader.stop();
	}

	@Test
	public void groupMemberReadsNewEntriesAndAcknowledges() throws Exception {
		Writer writer = new Writer(SVC);
		writer.write(STREAMS[1], "old");
		// The group starts at the last entry, after "old", so only "new" is delivered to it.
		redis.xgroupCreate(STREAMS[1], "msgg", StreamEntryID.LAST_ENTRY, false);
		writer.write(STREAMS[1], "new");
		List<String> read = new CopyOnWriteArrayList<>();
		RedisMessageGroupReader reader = new RedisMessageGroupReader(SVC, "msgg", Collections.singletonList(STREAMS[1])) {
			@Override
			protected RedisMessageOffSet getOffset(String topic) {
				return null;
			}

			@Override
			protected boolean onMessage(MessageRecord<String, String> record) {
				read.add(record.getEntry("v"));
				return true;
			}
		};
		reader.setConsumerName("msgc");
		reader.subscribe();
		RedisMessageNode node = MessageUtil.getStreamNode(SVC, STREAMS[1]);
		TopicPartition topic = new TopicPartition(STREAMS[1], -1);
		// Done once "new" is read and the group has no pending entries, which shows it was
		// acknowledged.
		await(() -> read.size() == 1 && node.xpending(topic, "msgg", null, StreamEntryID.MINIMUM_ID, StreamEntryID.MAXIMUM_ID, 10).isEmpty());
		assertEquals(List.of("new"), read);
	}

	@Test
	public void nodeCallsOnAStream() throws Exception {
		RedisMessageNode node = MessageUtil.getStreamNode(SVC, STREAMS[2]);
		TopicPartition topic = new TopicPartition(STREAMS[2], -1);
		RedisMessageOffSet first = node.xadd(new RedisMessageRecord<>(STREAMS[2], Collections.singletonMap("v", "1")));
		RedisMessageOffSet last = node.xadd(new RedisMessageRecord<>(STREAMS[2], Collections.singletonMap("v", "2")), 10, false);
		assertEquals(2, node.xlen(topic));
		// The node reports the MESSAGE type through the ZICMessageNode view.
		assertEquals(ZICAgentConstants.MessageType.MESSAGE.getType(), ((ZICMessageNode) node).getNodeType());
		// The range includes both ends, so it holds entries 1 and 2, and the second carries last's
		// offset.
		List<MessageRecord<String, String>> range = node.xrange(topic, first, last, 10);
		assertEquals("2", range.get(1).getEntry("v"));
		assertEquals(last.toString(), range.get(1).getOffSet().toString());

		// A group at 0-0 reads the stream from its first entry.
		redis.xgroupCreate(STREAMS[2], "msgn", new StreamEntryID(0, 0), false);
		// With a null offset, the group read delivers entry 1 to c1 and leaves it pending for c1.
		assertEquals("1", node.xreadGroup(topic, null, "msgn", "c1").getEntry("v"));
		// The stream id is rebuilt from the offset's two parts, to compare with the pending list.
		StreamEntryID id = new StreamEntryID(first.getOffset(), first.getSequence());
		List<StreamPendingEntry> pending = node.xpending(topic, "msgn", "c1", StreamEntryID.MINIMUM_ID, StreamEntryID.MAXIMUM_ID, 10);
		assertEquals(id, pending.get(0).getID());
		assertEquals(1, pending.size());
		// The claim moves entry 1 to c2, as the pending owner below shows.
		assertEquals("1", node.xclaim(topic, "msgn", "c2", 0, 0, 3, false, id).get(0).getEntry("v"));
		assertEquals("c2", node.xpending(topic, "msgn", null, StreamEntryID.MINIMUM_ID, StreamEntryID.MAXIMUM_ID, 10).get(0).getConsumerName());
		assertEquals(1, node.xack(topic, "msgn", first));
		// the history of c2 is empty once acknowledged: a stream with no entries in the reply
		assertTrue(node.xreadGroup(topic, new RedisMessageOffSet(0, 0), "msgn", "c2", 10).isEmpty());
	}

	@Test
	public void nodeWithoutConfigurationFailsWithMN102() throws Exception {
		String dir = System.getProperty("zic.pool.dir");
		// An empty directory has no pool file, so the writer has no node configuration.
		System.setProperty("zic.pool.dir", Files.createTempDirectory("msg-empty").toString());
		try {
			Writer writer = new Writer("MsgNoConfSvc");
			writer.write(new RedisMessageRecord<>(STREAMS[0], Collections.singletonMap("v", "x")));
			// The failure goes to onException rather than out of write, and carries MN102.
			assertEquals("MN102", ((MessageException) writer.failed.get(0)).getCode().getErrorCode());
		} finally {
			// Restores the pool directory for the other tests.
			System.setProperty("zic.pool.dir", dir);
		}
	}
}
