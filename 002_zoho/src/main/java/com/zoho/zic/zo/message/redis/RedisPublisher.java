package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.Publisher;
import com.zoho.zic.zo.message.ZICMessageNode;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class implements {@link Publisher} interface to publish messages
 *
 * @see Publisher
 * @see RedisPubSubNode#publish(String, String)
 */
public class RedisPublisher implements Publisher<String> {

    /**
     * service group name of {@link ZICServiceComponent}
     */
    String serviceName;

    private static final Logger LOGGER = Logger.getLogger(RedisPublisher.class.getName());

    private RedisPublisher(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * method gets instance of {@link RedisPublisher }
     *
     * @param serviceName {@link ZICServiceComponent#getServiceGroupName()}
     * @return instance of {@link RedisPublisher}
     */
    public static RedisPublisher getInstance(String serviceName) {
        // Each call builds a new publisher; no instance is cached or shared, so two calls with the
        // same service name give distinct objects.
        return new RedisPublisher(serviceName);
    }

    /**
     * method returns the {@link RedisPubSubNode} associated with channel provided
     *
     * @param channel channel to publish the message
     * @return {@link RedisPubSubNode}
     * @throws MessageException if any error occurs
     */
    private RedisPubSubNode getNode(String channel) throws MessageException {
        return MessageUtil.getRedisPubSubNode(serviceName, channel);
    }

    /**
     * method returns collection of {@link RedisPubSubNode} present in service
     *
     * @return {@link Collection<ZICMessageNode>} of pubsubnodes
     * @throws MessageException if any error occurs
     */
    private Collection<ZICMessageNode> getAllNodes() throws MessageException {
        return MessageUtil.getAllPubSubNodes(serviceName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long publish(String channel, String msg) throws MessageException {
        return getNode(channel).publish(channel, msg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long publishGlobal(String msg) throws MessageException {
        long count = 0;
        for (ZICMessageNode node : getAllNodes()) {
            // Sends on the reserved channel "global" through every pub/sub node of the service and
            // adds up the receiver counts, e.g. nodes reporting 2, 0 and 1 receivers give 3. The
            // cast expects every node to be a RedisPubSubNode; any other node type raises
            // ClassCastException rather than MessageException.
            count += ((RedisPubSubNode) node).publish("global", msg);
        }
        return count;
    }

    /**
     *
     * @param channel channel to publish message
     * @param msg message to be published to channel.
     * @return Future of Long {@link CompletableFuture}
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Long> publishAsync(String channel, String msg) {
        // Runs on the common ForkJoinPool. A MessageException is logged and the future completes
        // normally with -1. Unchecked exceptions complete the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return publish(channel, msg);
            } catch (MessageException e) {
                LOGGER.log(Level.WARNING, "Exception when publishing msg to channel {0} , {1}", new Object[]{channel, e});
            }
            return -1l;
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Long> publishAsyncGlobal(String msg) {
        // If any node fails, publishGlobal throws and the counts from nodes already reached are
        // lost, so the result is -1 even though some nodes received the message.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return publishGlobal(msg);
            } catch (MessageException e) {
                LOGGER.log(Level.WARNING, "Exception when publishing msg to channel {0} , {1}", new Object[]{"global", e});
            }
            return -1l;
        });
    }

}
