/*
 * Subscribes callbacks to Redis pub/sub channels or patterns for one service group and rejects the
 * name "global" in any letter case. Each method first checks its names, then resolves the node or
 * the node-to-names mapping through MessageUtil using the stored service name. It then builds a
 * Task from the subscriber name, callback and node data and calls run() directly on the calling
 * thread. Pattern methods pass an extra true argument to Task, and varargs overloads convert to a
 * list and delegate.
 */
package com.zoho.zic.zo.message.redis;

import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.MessageUtil;
import com.zoho.zic.zo.message.PubSubCallBack;
import com.zoho.zic.zo.message.Subscriber;

import java.util.List;
import java.util.Map;

/**
 * class implements {@link Subscriber} interface to subscribe to messages from
 * channels
 *
 * @see Subscriber
 * @see RedisPubSubNode#publish(String, String)
 */
public class RedisSubscriber implements Subscriber<String> {

    /**
     * service group name of {@link ZICServiceComponent}
     */
    String serviceName;

    /**
     * Private, so instances come only from getInstance.
     */
    private RedisSubscriber(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * method gets instance of {@link RedisSubscriber }
     *
     * @param serviceName {@link ZICServiceComponent#getServiceGroupName()}
     * @return instance of {@link RedisSubscriber}
     */
    public static RedisSubscriber getInstance(String serviceName) {
        // Each call builds a new subscriber; nothing is cached.
        return new RedisSubscriber(serviceName);
    }

    private RedisPubSubNode getNode(String channel) throws MessageException {
        return MessageUtil.getRedisPubSubNode(serviceName, channel);
    }

    /**
     * Groups the channels by the node that serves them, so one Task can span several nodes.
     */
    private Map<RedisPubSubNode, List<String>> getNodeMapping(List<String> channels) throws MessageException {
        return MessageUtil.getRedisPubSubNodes(serviceName, channels);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribe(String name, PubSubCallBack<String> callback, String channel) throws MessageException {
        // Checked before any node lookup, so "Global" or "GLOBAL" fails with MP102 without
        // touching MessageUtil.
        if (channel.equalsIgnoreCase("global")) {
            throw new MessageException(MessageException.MessageErrorCode.MP102);
        }
        new Task<>(name, channel, callback, getNode(channel)).run();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribePattern(String name, PubSubCallBack<String> callback, String pattern) throws MessageException {
        // Only the exact name "global" is rejected; a wildcard pattern is compared as written.
        if (pattern.equalsIgnoreCase("global")) {
            throw new MessageException(MessageException.MessageErrorCode.MP102);
        }
        new Task<>(name, pattern, callback, getNode(pattern), true).run();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribeMulti(String name, PubSubCallBack<String> callback, List<String> channels) throws MessageException {
        // Like subscribe, the "global" check ignores case.
        if (channels.stream().anyMatch("global"::equalsIgnoreCase)) {
            throw new MessageException(MessageException.MessageErrorCode.MP102);
        }
        // No mapping is resolved for a list that failed the check.
        new Task<>(name, callback, getNodeMapping(channels)).run();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribeMulti(String name, PubSubCallBack<String> callback, String... channels) throws MessageException {
        // Delegating keeps the "global" check in one place for both overloads.
        subscribeMulti(name, callback, ZICUtil.convertTolist(channels));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribeMultiPattern(String name, PubSubCallBack<String> callback, List<String> patterns) throws MessageException {
        if (patterns.stream().anyMatch("global"::equalsIgnoreCase)) {
            throw new MessageException(MessageException.MessageErrorCode.MP102);
        }
        // Differs from the list subscribeMulti only by the trailing true argument.
        new Task<>(name, callback, getNodeMapping(patterns), true).run();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribeMultiPattern(String name, PubSubCallBack<String> callback, String... patterns) throws MessageException {
        subscribeMultiPattern(name, callback, ZICUtil.convertTolist(patterns));
    }

}
