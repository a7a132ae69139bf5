// Stand-in for the host's RedisCredential: the Redis users the host hands out.
package com.zoho.sas.cache.redis;

public final class RedisCredential {
	private final String appUsername;
	private final String appPassword;
	private final String roUsername;
	private final String roPassword;
	private final String rootUsername;
	private final String rootPassword;

	public RedisCredential(String appUsername, String appPassword, String roUsername, String roPassword, String rootUsername, String rootPassword) {
		this.appUsername = appUsername;
		this.appPassword = appPassword;
		this.roUsername = roUsername;
		this.roPassword = roPassword;
		this.rootUsername = rootUsername;
		this.rootPassword = rootPassword;
	}

	public String getAppUsername() {
		return appUsername;
	}

	public String getAppPassword() {
		return appPassword;
	}

	public String getRoUsername() {
		return roUsername;
	}

	public String getRoPassword() {
		return roPassword;
	}

	public String getRootUsername() {
		return rootUsername;
	}

	public String getRootPassword() {
		return rootPassword;
	}
}
