package com.zoho.zic.za.cache.redis;

/**
 * A named Lua script. The SHA is set once the script has been loaded on the server, so later runs
 * go by EVALSHA.
 */
public class LuaScript {
	private final String name;
	private final String script;
	private volatile String sha;

	public LuaScript(String name, String script) {
		this.name = name;
		this.script = script;
	}

	public String getScriptName() {
		return name;
	}

	public String getScript() {
		return script;
	}

	public String getSHA() {
		return sha;
	}

	public void setSHA(String sha) {
		this.sha = sha;
	}
}
