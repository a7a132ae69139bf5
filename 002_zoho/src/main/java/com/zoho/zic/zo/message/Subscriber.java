/*
 * Declares how a named subscriber attaches a callback to channels or patterns, and provides Task
 * to start the listening. A Task maps each pub/sub node to the channels or patterns it should
 * hear. run starts one daemon thread per node, and each thread subscribes or pattern-subscribes
 * that node with the same callback. Subscription failures are caught and logged through the shared
 * LOGGER, so they never reach the caller of run.
 */
package com.zoho.zic.zo.message;

import com.zoho.zic.zo.message.redis.RedisPubSubNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface Subscriber<K>
{
	static final Logger LOGGER = Logger.getLogger(Subscriber.class.getName());
	public void subscribe(String subscriberName, PubSubCallBack<K> callback, String channel) throws MessageException;
	public void subscribePattern(String subscriberName, PubSubCallBack<K> callback, String pattern) throws MessageException;
	public void subscribeMulti(String subscriberName, PubSubCallBack<K> callback, List<String> channels) throws MessageException;
	public void subscribeMulti(String subscriberName, PubSubCallBack<K> callback, String... channels) throws MessageException;
	public void subscribeMultiPattern(String subscriberName, PubSubCallBack<K> callback, List<String> patterns) throws MessageException;
	public void subscribeMultiPattern(String subscriberName, PubSubCallBack<K> callback, String... patterns) throws MessageException;
	static class Task<K>
	{
		private String name;
		private PubSubCallBack<String> callback;
		Map<RedisPubSubNode, List<String>> nodeMapping;
		private boolean isPattern = false;
		public Task(String name, String channel, PubSubCallBack<String> callBack, RedisPubSubNode node)
		{
			this(name, channel, callBack, node, false);
		}
		public Task(String name, PubSubCallBack<String> callBack, Map<RedisPubSubNode, List<String>> nodeMapping)
		{
			this(name, callBack, nodeMapping, false);
		}
		/**
		 * Wraps a single channel as a one-node mapping in a mutable list, because run may append
		 * to it.
		 */
		public Task(String name, String channel, PubSubCallBack<String> callBack, RedisPubSubNode node, boolean isPattern)
		{
			init(name, callBack, isPattern);
			nodeMapping = new HashMap<>(1);
			List<String> channels = new ArrayList<>(2);
			channels.add(channel);
			nodeMapping.put(node, channels);
		}
		/**
		 * Keeps the caller's map and lists as given; run adds to one of these lists, so they must
		 * accept add, and the caller sees the change.
		 */
		public Task(String name, PubSubCallBack<String> callBack, Map<RedisPubSubNode, List<String>> nodeMapping, boolean isPattern)
		{
			init(name, callBack, isPattern);
			this.nodeMapping = nodeMapping;
		}
		private void init(String name, PubSubCallBack<String> callback, boolean isPattern)
		{
			this.name = name;
			this.callback = callback;
			this.isPattern = isPattern;
		}
		public void run()
		{
			// Only the first entry in the map's iteration order gets the "global" channel, so one
			// node listens on it; in a pattern task "global" is passed as a pattern.
			boolean addGlobal = true;
			for (Map.Entry<RedisPubSubNode, List<String>> entry : nodeMapping.entrySet())
			{
				List<String> channels = entry.getValue();
				if(addGlobal)
				{
					channels.add("global");
					addGlobal = false;
				}
				String[] chanArr = channels.toArray(new String[channels.size()]);
				// Each node gets its own thread, so run returns once every thread is started
				// rather than waiting on any subscription.
				Thread listenThread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							if(isPattern)
							{
								entry.getKey().psubscribe(callback, chanArr);
							}
							else
							{
								entry.getKey().subscribe(callback, chanArr);
							}
						}
						catch (Exception e)
						{
							LOGGER.log(Level.SEVERE, "Exception when subscribing channels", e);
						}
					}
				};
				listenThread.setName(name + " Pubsub subcriber");
				// Daemon threads do not keep the JVM running after the other threads end.
				listenThread.setDaemon(true);
				listenThread.start();
				LOGGER.log(Level.INFO, "Subsciber {0} Thread Inited", name);
			}
		}
	}
}
