package com.zoho.zic.zo.message.redis.impl;

import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.StreamEntryID;
import com.zoho.jedis.v448.params.XAddParams;
import com.zoho.jedis.v448.params.XClaimParams;
import com.zoho.jedis.v448.params.XReadGroupParams;
import com.zoho.jedis.v448.params.XReadParams;
import com.zoho.jedis.v448.resps.StreamEntry;
import com.zoho.jedis.v448.resps.StreamPendingEntry;
import com.zoho.zic.zo.connection.ConnectionException;
import com.zoho.zic.zo.connection.JedisConnection;
import com.zoho.zic.zo.message.MessageComponentImpl;
import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessageRecord;
import com.zoho.zic.zo.message.TopicPartition;
import com.zoho.zic.zo.message.ZICMessageNode;
import com.zoho.zic.zo.message.redis.RedisMessageNode;
import com.zoho.zic.zo.message.redis.RedisMessageOffSet;
import com.zoho.zic.zo.message.redis.RedisMessageUtil;
import com.zoho.zic.zo.vo.MessengerNode;

import java.util.List;
import java.util.Map;

/**
 * MessageNode implementation for Jedis connection
 *
 * @see RedisMessageNode
 * @see MessageNode
 * @see ZICMessageNode
 * @see JedisConnection
 * @see Jedis
 */
public class JedisMessageNodeImpl extends ZICMessageNode implements RedisMessageNode {

    /**
     * Field initializers run after the super constructor returns, so the connection receives a
     * node whose ZICMessageNode state is already set.
     */
    private JedisConnection connection = JedisConnection.getInstance(this);

    /**
     * constructs {@link JedisMessageNodeImpl} with provided parameters
     *
     * @param serviceName {@link ZICServiceComponent#getServiceGroupName()}
     * @param component {@link MessageComponentImpl}
     * @param vo {@link MessengerNode}
     */
    public JedisMessageNodeImpl(String serviceName, MessageComponentImpl component, MessengerNode vo) {
        super(serviceName, component, vo);
    }

    @Override
    public void destroy() {
        connection.destroy();
    }

    /**
     * method gets resource {@link Jedis}
     *
     * @return {@link Jedis}
     * @throws ConnectionException if any error occurs while getting connection
     * resource
     */
    protected Jedis getResource() throws ConnectionException {
        return connection.getResource();
    }

    /**
     * method gets resource {@link Jedis}
     *
     * @param readOnly if true returns read only resource
     * @return {@link Jedis}
     * @throws ConnectionException if any error occurs while getting connection
     * resource
     */
    protected Jedis getResource(boolean readOnly) throws ConnectionException {
        return connection.getResource(readOnly);
    }

    /**
     * method returns resource back to {@link JedisConnection}
     *
     * @param cli {@link Jedis}
     */
    protected void returnResource(Jedis cli) {
        connection.returnResource(cli);
    }

    /**
     * method handles exceptions based on connection mode. if unable to handle
     * exception throws the exception
     *
     * @param e Exception thrown during operation
     * @throws MessageException if error cant be handled
     */
    protected void handleException(Exception e) throws MessageException {
        // connection.handleException may return without throwing. In that case every caller falls
        // through to its trailing null or -1, so those values mean "error absorbed", not "no
        // data". A MessageException is rethrown unchanged to keep its error code. Any other
        // ConnectionException is wrapped as MSG102.
        try {
            connection.handleException(e);
        } catch (ConnectionException ce) {
            if (ce instanceof MessageException) {
                throw (MessageException) ce;
            } else {
                throw new MessageException(MessageException.MessageErrorCode.MSG102, ce);
            }
        }
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xadd(String, StreamEntryID, Map)}
     */
    @Override
    public RedisMessageOffSet xadd(MessageRecord<String, String> record) throws MessageException {
        // cli starts as null so the finally block still runs when getResource fails;
        // returnResource can then receive null.
        Jedis cli = null;
        try {
            cli = getResource();
            // NEW_ENTRY lets Redis assign the id. An explicit offset is used only when the record
            // carries one, and Redis rejects an id not greater than the stream's last id.
            StreamEntryID id = StreamEntryID.NEW_ENTRY;
            if (record.getOffSet() != null) {
                id = RedisMessageUtil.toStreamEntryID((RedisMessageOffSet) record.getOffSet());
            }
            id = cli.xadd(RedisMessageUtil.getRedisMessageKey(record.getTopicPartition()), id, record.getData());
            // The assigned id is split into its two parts, e.g. id 5-2 gives time 5 and sequence
            // 2.
            return new RedisMessageOffSet(id.getTime(), id.getSequence());
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        // Reached only when handleException returned without throwing.
        return null;
    }

    /**
     * @param record {@link MessageRecord}
     * @param maxLength {@link XAddParams#maxLen(long)}
     * @param isApprox {@link XAddParams#approximateTrimming() } if true
     * approximate is true
     * @return offset of message added {@link RedisMessageOffSet}
     * @throws MessageException if any error occurs
     */
    /**
     * {@inheritDoc} uses {@link Jedis#xadd(String, XAddParams, Map) }
     */
    @Override
    public RedisMessageOffSet xadd(MessageRecord<String, String> record, long maxLength, boolean isApprox) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource();
            StreamEntryID id = StreamEntryID.NEW_ENTRY;
            if (record.getOffSet() != null) {
                id = RedisMessageUtil.toStreamEntryID((RedisMessageOffSet) record.getOffSet());
            }
            XAddParams addParams = new XAddParams();
            // Trims the stream to maxLength entries on every add. With approximate trimming Redis
            // may keep somewhat more entries than maxLength.
            addParams.maxLen(maxLength);
            if (isApprox) {
                addParams.approximateTrimming();
            }
            // This overload takes the entry id through XAddParams instead of as a separate
            // argument.
            addParams.id(id);
            id = cli.xadd(RedisMessageUtil.getRedisMessageKey(record.getTopicPartition()), addParams, record.getData());
            return new RedisMessageOffSet(id.getTime(), id.getSequence());
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

    /**
     *
     * @param topicPartition {@link TopicPartition}
     * @param startOffset {@link RedisMessageOffSet}
     * @param endOffset {@link RedisMessageOffSet}
     * @param count numbers of messages to get from xrange
     * @return List of {@link MessageRecord}<String, String>
     *
     * @throws MessageException if any error occurs
     */
    /**
     * {@inheritDoc} uses {@link Jedis#xrange(String, StreamEntryID,
     * StreamEntryID, int) }
     */
    @Override
    public List<MessageRecord<String, String>> xrange(TopicPartition topicPartition, RedisMessageOffSet startOffset, RedisMessageOffSet endOffset, int count) throws MessageException {
        Jedis cli = null;
        try {
            // Offsets are converted before a connection is taken.
            StreamEntryID start = RedisMessageUtil.toStreamEntryID(startOffset);
            StreamEntryID end = RedisMessageUtil.toStreamEntryID(endOffset);
            cli = getResource(true);
            // XRANGE includes both the start and end ids; count caps how many entries come back.
            List<StreamEntry> entries = cli.xrange(RedisMessageUtil.getRedisMessageKey(topicPartition), start, end, count);
            return RedisMessageUtil.toMessageRecords(topicPartition, entries);
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

    /**
     * {@inheritDoc} uses {@link #xread(TopicPartition, RedisMessageOffSet, int)
     * }
     */
    @Override
    public MessageRecord<String, String> xread(TopicPartition topic, RedisMessageOffSet offset) throws MessageException {
        // Asks for a single record. A null or empty result gives null, which covers both "nothing
        // newer" and an absorbed error.
        List<MessageRecord<String, String>> result = xread(topic, offset, 1);
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xread(XReadParams, Map.Entry[]) }
     */
    @Override
    public List<MessageRecord<String, String>> xread(TopicPartition topic, RedisMessageOffSet offset, int count) throws MessageException {
        // A wait of -1 means no BLOCK option, so the read returns at once.
        return xread(topic, offset, count, -1);
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xread(XReadParams, Map.Entry[]) }
     */
    @Override
    public List<MessageRecord<String, String>> xread(TopicPartition topic, RedisMessageOffSet offset, int count, long waitMillis) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource(true);
            XReadParams readParams = new XReadParams();
            readParams.count(count);
            // Any wait of 0 or more adds BLOCK, and 0 waits with no limit. The int cast wraps
            // values above 2147483647, e.g. 3000000000 becomes negative.
            if (waitMillis > -1) {
                readParams.block((int) waitMillis);
            }
            // A blocking read holds this pooled connection for the whole wait.
            List<Map.Entry<String, List<StreamEntry>>> entries = cli.xread(readParams, RedisMessageUtil.toJedisStreamEntry(topic, offset));
            return RedisMessageUtil.toMessageRecords(entries);
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

    /**
     * @param entries Map of {@link TopicPartition} and
     * {@link RedisMessageOffSet}
     * @return List of {@link MessageRecord} from each topicPartition for count
     * messages
     */
    /**
     * {@inheritDoc} uses {@link #xreadMulti(Map, int)}
     */
    @Override
    public List<MessageRecord<String, String>> xreadMulti(Map<TopicPartition, RedisMessageOffSet> entries) throws MessageException {
        // XREAD applies COUNT per stream, so the default of 1 can return one record from each
        // partition.
        return xreadMulti(entries, 1);
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xread(XReadParams, Map.Entry[]) }
     */
    @Override
    public List<MessageRecord<String, String>> xreadMulti(Map<TopicPartition, RedisMessageOffSet> entries, int count) throws MessageException {
        return xreadMulti(entries, count, -1);
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xread(XReadParams, Map.Entry[]) }
     */
    @Override
    public List<MessageRecord<String, String>> xreadMulti(Map<TopicPartition, RedisMessageOffSet> entries, int count, long waitMillis) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource(true);
            XReadParams readParams = new XReadParams();
            readParams.count(count);
            if (waitMillis > -1) {
                // Same BLOCK and int-cast rules as the single-stream xread.
                readParams.block((int) waitMillis);
            }
            List<Map.Entry<String, List<StreamEntry>>> result = cli.xread(readParams, RedisMessageUtil.toJedisStreamEntries(entries));
            return RedisMessageUtil.toMessageRecords(result);
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

    /**
     * {@inheritDoc} uses
     * {@link #xreadGroup(TopicPartition, RedisMessageOffSet, String, String, int)
     * }
     */
    @Override
    public MessageRecord<String, String> xreadGroup(TopicPartition topic, RedisMessageOffSet offset, String groupName, String consumerName) throws MessageException {
        // Returns only the first record of a count-1 group read; null covers both no record and an
        // absorbed error.
        List<MessageRecord<String, String>> result = xreadGroup(topic, offset, groupName, consumerName, 1);
        if (result != null && !result.isEmpty()) {
            return result.get(0);
        }
        return null;
    }

    /**
     * {@inheritDoc} uses
     * {@link #xreadGroup(TopicPartition, RedisMessageOffSet, String, String, int, long)
     * }
     */
    @Override
    public List<MessageRecord<String, String>> xreadGroup(TopicPartition topic, RedisMessageOffSet offset, String groupName, String consumerName, int count) throws MessageException {
        return xreadGroup(topic, offset, groupName, consumerName, count, -1);
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xreadGroup(java.lang.String,
     * java.lang.String, XReadGroupParams, Map.Entry[]) }
     */
    @Override
    public List<MessageRecord<String, String>> xreadGroup(TopicPartition topic, RedisMessageOffSet offset, String groupName, String consumerName, int count, long waitMillis) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource();
            XReadGroupParams groupreadParams = new XReadGroupParams();
            groupreadParams.count(count);
            if (waitMillis > -1) {
                groupreadParams.block((int) waitMillis);
            }
            // The group and consumer names are passed as given; reading with a group also changes
            // that group's pending state on the server.
            List<Map.Entry<String, List<StreamEntry>>> result = cli.xreadGroup(groupName, consumerName, groupreadParams, RedisMessageUtil.toJedisStreamEntry(topic, offset));
            return RedisMessageUtil.toMessageRecords(result);
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

    /**
     * {@inheritDoc} uses {@link #xreadGroupMulti(Map, String, String, int)}
     */
    @Override
    public List<MessageRecord<String, String>> xreadGroupMulti(Map<TopicPartition, RedisMessageOffSet> entries, String groupName, String consumerName) throws MessageException {
        return xreadGroupMulti(entries, groupName, consumerName, 1);
    }

    /**
     * {@inheritDoc} uses {@link #xreadGroupMulti(Map, String, String, int, long)
     * }
     */
    @Override
    public List<MessageRecord<String, String>> xreadGroupMulti(Map<TopicPartition, RedisMessageOffSet> entries, String groupName, String consumerName, int count) throws MessageException {
        return xreadGroupMulti(entries, groupName, consumerName, count, -1);
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xreadGroup(java.lang.String,
     * java.lang.String, XReadGroupParams, Map.Entry[]) }
     */
    @Override
    public List<MessageRecord<String, String>> xreadGroupMulti(Map<TopicPartition, RedisMessageOffSet> entries, String groupName, String consumerName, int count, long waitMillis) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource();
            XReadGroupParams groupreadParams = new XReadGroupParams();
            groupreadParams.count(count);
            if (waitMillis > -1) {
                groupreadParams.block((int) waitMillis);
            }
            List<Map.Entry<String, List<StreamEntry>>> result = cli.xreadGroup(groupName, consumerName, groupreadParams, RedisMessageUtil.toJedisStreamEntries(entries));
            return RedisMessageUtil.toMessageRecords(result);
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xack(java.lang.String, java.lang.String,
     * StreamEntryID[])  }
     */
    @Override
    public long xack(TopicPartition topicPartition, String groupName, RedisMessageOffSet... offsets) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource();
            // Returns how many of the given offsets were acknowledged; ids not pending for the
            // group are not counted.
            return cli.xack(RedisMessageUtil.getRedisMessageKey(topicPartition), groupName, RedisMessageUtil.toStreamEntryID(offsets));
        } catch (Exception e) {
            handleException(e);

        } finally {
            returnResource(cli);
        }
        // -1 only after an error was absorbed by handleException.
        return -1;
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xclaim(java.lang.String, java.lang.String,
     * java.lang.String, long, XClaimParams, StreamEntryID[]) }
     */
    @Override
    public List<MessageRecord<String, String>> xclaim(TopicPartition topicPartition, String groupName, String consumerName, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource();
            XClaimParams claimParams = new XClaimParams();
            // IDLE sets the idle time the claimed entries will show, and minIdleTime decides which
            // entries can be claimed. RETRYCOUNT overwrites their delivery counter, and FORCE
            // claims ids even when they are not pending yet.
            claimParams.idle(newIdleTime);
            claimParams.retryCount(retries);
            if (force) {
                claimParams.force();
            }
            List<StreamEntry> result = cli.xclaim(RedisMessageUtil.getRedisMessageKey(topicPartition), groupName, consumerName, minIdleTime, claimParams, ids);
            return RedisMessageUtil.toMessageRecords(topicPartition, result);
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

    /**
     * {@inheritDoc} uses {@link Jedis#xlen(java.lang.String)  }
     */
    @Override
    public long xlen(TopicPartition topicPartition) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource(true);
            // A missing stream key gives 0; -1 is returned only after an absorbed error.
            return cli.xlen(RedisMessageUtil.getRedisMessageKey(topicPartition));
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return -1;
    }

    /**
     * @param topicPartition {@link TopicPartition}
     * @param groupName groupname used
     * @param consumerName name of consumer
     * @param start starting {@link StreamEntryID}
     * @param end ending {@link StreamEntryID}
     * @param count number of messages
     * @return {@link StreamPendingEntry}
     * @throws MessageException if any error occurs
     */
    /**
     * {@inheritDoc} uses {@link Jedis#xpending(java.lang.String, java.lang.String,
     * StreamEntryID, StreamEntryID, int, java.lang.String) }
     */
    @Override
    public List<StreamPendingEntry> xpending(TopicPartition topicPartition, String groupName, String consumerName, StreamEntryID start, StreamEntryID end, int count) throws MessageException {
        Jedis cli = null;
        try {
            cli = getResource(true);
            return cli.xpending(RedisMessageUtil.getRedisMessageKey(topicPartition), groupName, start, end, count, consumerName);
        } catch (Exception e) {
            handleException(e);
        } finally {
            returnResource(cli);
        }
        return null;
    }

}
