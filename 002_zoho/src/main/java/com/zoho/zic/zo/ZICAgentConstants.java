/*
 * Constant tables for the agent: component kinds with numeric ids and cache-type names, sync
 * request kinds, message kinds, and the fully qualified names of default implementation classes.
 * Each enum lookup scans values() in order and returns null when nothing matches.
 */
package com.zoho.zic.zo;

public class ZICAgentConstants
{
	public static enum ComponentType
	{
		REDIS(1, CacheType.REDIS), HYPERMEM(2, CacheType.HYPERMEM), TARANTOOL(3, CacheType.TARANTOOL);

		private int type;

		private String name;

		private ComponentType(int type, String name)
		{
			this.type = type;
			this.name = name;
		}

		public int getType()
		{
			return type;
		}

		public String getName()
		{
			return name;
		}
		
		/**
		 * Matches ignoring case, so "Redis" finds REDIS. getCompomentByName needs an exact match,
		 * so "Redis" there returns null.
		 */
		public static ComponentType getComponent(String name) {
			for(ComponentType comp : values()) {
				if(!comp.getName().equalsIgnoreCase(name)) {
					continue;
				}
				
				return comp;
			}
			
			return null;
		}

		/**
		 * Looks up by numeric id, e.g. 3 gives TARANTOOL. An unknown id such as 0 returns null.
		 */
		public static ComponentType getCompoment(int type)
		{
			for(ComponentType comp : values())
			{
				if(comp.getType() != type) {
					continue;
				}
				
				return comp;
			}
			
			return null;
		}
		
		public static ComponentType getCompomentByName(String name)
		{
			for(ComponentType comp : values())
			{
				if(!comp.getName().equals(name)) {
					continue;
				}
				
				return comp;
			}
			
			return null;
		}
	}
	
	public static class CacheType
	{
		public static final String REDIS = "redis";
		
		public static final String TARANTOOL = "tarantool";
		
		public static final String HYPERMEM = "hypermem";
	}
	
	public enum ZICSync 
	{
		APP_SERVERS(0), REDIS_CLUSTERS(1), REDIS_AUTH(2);
		
		private int type;
		
		private ZICSync(int type)
		{
			this.type = type;
		}
		
		public int getType()
		{
			return type;
		}
		
		/**
		 * Maps the int passed to ZICHandler.sync to a request kind, e.g. 2 gives REDIS_AUTH. Any
		 * other value returns null.
		 */
		public static ZICSync getSyncType(int type) {
			for(ZICSync sync : values()) {
				if(sync.type != type) {
					continue;
				}
				
				return sync;
			}
			
			return null;
		}
	}
	
	public static enum MessageType
	{
		PUBSUB(1), MESSAGE(2);

		private int type;

		private MessageType(int type)
		{
			this.type = type;
		}
		
		public int getType()
		{
			return type;
		}
	}
	
	/**
	 * Class names are held as plain strings, so this class has no compile-time link to the classes
	 * they name.
	 */
	public static class ComponentDefaultImplementation
	{
		public static final String JEDIS = "com.zoho.zic.zo.cache.redis.impl.JedisNodeImpl";
		
		public static final String TARANTOOL = "com.zoho.zic.zo.cache.tarantool.impl.TarantoolNodeImpl";

		public static final String JEDIS_PUBSUB = "com.zoho.zic.zo.message.redis.impl.JedisPubSubImpl";
		
		public static final String JEDIS_STREAM = "com.zoho.zic.zo.message.redis.impl.JedisMessageNodeImpl";
	}
}
