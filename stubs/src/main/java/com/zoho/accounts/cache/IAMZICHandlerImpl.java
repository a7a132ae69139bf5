// Stand-in for the host's IAMZICHandlerImpl: a pool's JSON is the file <pool>.json in the folder
// named by the setting zic.pool.dir; instrumentation is the setting zic.instrumentation.enabled.
package com.zoho.accounts.cache;

import com.adventnet.iam.IAMProxy;
import com.zoho.iam.zic.IAMZICHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAMZICHandlerImpl extends IAMZICHandler {

	private static final Map<String, Object> HANDLERS = new ConcurrentHashMap<>();

	public IAMZICHandlerImpl() {
	}

	public static Object getZICHandler(String packageName) {
		return HANDLERS.get(packageName);
	}

	@Override
	public void registerZICHandler(String packageName, Object handler) throws Exception {
		HANDLERS.put(packageName, handler);
	}

	/** The file's text, or null when the pool has no file. */
	@Override
	public String getCacheCluster(String sname, String cname) {
		Path file = Paths.get(IAMProxy.getProperty("zic.pool.dir", "pools"), cname + ".json");
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	@Override
	public boolean isInstrumentationEnabled() {
		return "true".equals(IAMProxy.getProperty("zic.instrumentation.enabled", "false"));
	}

	@Override
	public String getCurrentServiceName() {
		return IAMProxy.getServiceName();
	}
}
