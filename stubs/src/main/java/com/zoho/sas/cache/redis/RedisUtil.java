// Stand-in for the host's RedisUtil: the credentials come from the settings
// redis.app.username/password, redis.ro.username/password and redis.root.username/password.
package com.zoho.sas.cache.redis;

import com.adventnet.iam.IAMProxy;

public final class RedisUtil {

	private RedisUtil() {
	}

	public static RedisCredential getRedisCredential() {
		return new RedisCredential(IAMProxy.getProperty("redis.app.username", null), IAMProxy.getProperty("redis.app.password", null),
				IAMProxy.getProperty("redis.ro.username", null), IAMProxy.getProperty("redis.ro.password", null),
				IAMProxy.getProperty("redis.root.username", null), IAMProxy.getProperty("redis.root.password", null));
	}
}
