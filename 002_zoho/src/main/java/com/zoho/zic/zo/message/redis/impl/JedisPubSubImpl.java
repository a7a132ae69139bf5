package com.zoho.zic.zo.message.redis.impl;

import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.JedisPubSub;
import com.zoho.zic.zo.connection.ConnectionException;
import com.zoho.zic.zo.connection.JedisConnection;
import com.zoho.zic.zo.message.MessageComponentImpl;
import com.zoho.zic.zo.message.MessageException;
import com.zoho.zic.zo.message.PubSubCallBack;
import com.zoho.zic.zo.message.ZICMessageNode;
import com.zoho.zic.zo.message.redis.RedisPubSubNode;
import com.zoho.zic.zo.vo.MessengerNode;

import java.util.List;
import java.util.Map;

/**
 * PubSubImpl using Jedis
 * 
 * @see JedisPubSub
 * @see RedisPubSubNode
 */
public class JedisPubSubImpl extends ZICMessageNode implements RedisPubSubNode {

    /**
     * Initialized after the super constructor, so getInstance receives a fully built
     * ZICMessageNode.
     */
    private JedisConnection connection = JedisConnection.getInstance(this);

    /**
     * constructs {@link JedisPubSubImpl} with provided parameters
     *
     * @param serviceName {@link ZICServiceComponent#getServiceGroupName() }
     * @param component {@link MessageComponentImpl}
     * @param vo {@link MessengerNode} with details about the node
     * 
     */
    public JedisPubSubImpl(String serviceName, MessageComponentImpl component, MessengerNode vo) {
        super(serviceName, component, vo);
    }

    @Override
    public void destroy() {
        connection.destroy();

    }

    /**
     * method handles exceptions based on connection mode. if unable to handle
     * exception throws the exception
     *
     * @param e Exception thrown during operation
     * @throws MessageException if error cant be handled
     */
    protected void handleException(Exception e) throws MessageException {
        // Same translation as the message node: an absorbed error makes callers return -1 or null,
        // a MessageException is rethrown unchanged, and anything else is wrapped as MSG102.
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

    @Override
    public long publish(String channel, String msg) throws MessageException {
        Jedis cli = null;
        try {
            cli = connection.getResource();
            // The count covers receivers connected to this node only.
            return cli.publish(channel, msg);
        } catch (Exception e) {
            handleException(e);
        } finally {
            connection.returnResource(cli);
        }
        return -1;
    }

    @Override
    public List<String> pubsubChannels(String pattern) throws MessageException {
        Jedis cli = null;
        try {
            cli = connection.getResource();
            // A null pattern lists all active channels; otherwise only channels matching the glob
            // pattern are listed.
            if (pattern == null) {
                return cli.pubsubChannels();
            }
            return cli.pubsubChannels(pattern);
        } catch (Exception e) {
            handleException(e);
        } finally {
            connection.returnResource(cli);
        }
        return null;
    }

    public Map<String, Long> pubsubNumSub(String... channels) throws MessageException {
        Jedis cli = null;
        try {
            cli = connection.getResource();
            // Maps each channel to its subscriber count on this node.
            return cli.pubsubNumSub(channels);
        } catch (Exception e) {
            handleException(e);
        } finally {
            connection.returnResource(cli);
        }
        return null;
    }

    @Override
    public void subscribe(PubSubCallBack<String> callback, String... channels) throws MessageException {
        Jedis cli = null;
        try {
            cli = connection.getResource();
            ZICPubSubCallBack callBack = createCallBackInstance(callback);
            JedisPubSub pubsub = new JedisPubSub() {
                @Override
                public void onMessage(String channel, String msg) {
                    // A false return from the callback drops every channel of this subscription,
                    // which ends the blocking subscribe call.
                    boolean ok = callBack.onMessage(channel, msg);
                    if (!ok) {
                        unsubscribe();
                    }
                }
            };
            // Jedis subscribe blocks this thread until no channels remain subscribed.
            cli.subscribe(pubsub, channels);
        } catch (Exception e) {
            handleException(e);
        } finally {
            // A failed (p)subscribe may leave the connection subscribed, and an ended one may
            // still hold the reply of a later unsubscribe, so the pool drops it either way.
            if (cli != null) {
                cli.getConnection().setBroken();
            }
            connection.returnResource(cli);
        }
    }

    @Override
    public void psubscribe(PubSubCallBack<String> callback, String... patterns) throws MessageException {
        Jedis cli = null;
        try {
            cli = connection.getResource();
            ZICPubSubCallBack callBack = createCallBackInstance(callback);
            JedisPubSub pubsub = new JedisPubSub() {
                @Override
                public void onPMessage(String pattern, String channel, String msg) {
                    boolean ok = callBack.onPatternMessage(pattern, channel, msg);
                    if (!ok) {
                        // Only the pattern that delivered the message is dropped; psubscribe
                        // returns once no patterns remain.
                        punsubscribe(pattern);
                    }
                }
            };
            cli.psubscribe(pubsub, patterns);
        } catch (Exception e) {
            handleException(e);
        } finally {
            // A failed (p)subscribe may leave the connection subscribed, and an ended one may
            // still hold the reply of a later unsubscribe, so the pool drops it either way.
            if (cli != null) {
                cli.getConnection().setBroken();
            }
            connection.returnResource(cli);
        }
    }

}
