package com.zoho.zic.zo.oncloud;

import com.adventnet.iam.IAMProxy;
import com.zoho.iam.zic.registry.ZICRegistryServer;
import com.zoho.zic.zo.RedisTestSupport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the registry stand-in once per JVM on a free loopback port, makes ZICProxy point at it and
 * loads AgentConfiguration with zic.api.enabled=true (both keep that state for the JVM). Settings
 * a test sets through set() are put back by restore().
 */
public final class RegistryTestSupport {
	public static final String LABEL = "test-ear";
	public static final Path DIR;
	public static final String URL;
	private static final Map<String, String> SAVED = new HashMap<>();

	static {
		try {
			DIR = Files.createTempDirectory("zic-registry");
			Class.forName(RedisTestSupport.class.getName()); // names the service for the JVM
			write(IAMProxy.getServiceName() + "/agent.txtpb", "app_config { config_name: \"ear.secret.label\" config_value: \"" + LABEL + "\" }");
			ZICRegistryServer registry = ZICRegistryServer.start(0, DIR);
			URL = "http://127.0.0.1:" + registry.getPort();
			set("zic.url", URL, "zic.api.enabled", "true");
			ZICProxy.getInstance();
			Class.forName(AgentConfiguration.class.getName());
			restore();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private RegistryTestSupport() {
	}

	/** Sets the given key/value settings and the secret the registry token is signed with. */
	public static void set(String... keyValues) {
		keyValues = Arrays.copyOf(keyValues, keyValues.length + 2);
		keyValues[keyValues.length - 2] = "iam.security.secret";
		keyValues[keyValues.length - 1] = "registry-test-secret";
		for (int i = 0; i < keyValues.length; i += 2) {
			SAVED.putIfAbsent(keyValues[i], System.getProperty(keyValues[i]));
			System.setProperty(keyValues[i], keyValues[i + 1]);
		}
	}

	public static void restore() {
		SAVED.forEach((k, v) -> {
			if (v == null) {
				System.clearProperty(k);
			} else {
				System.setProperty(k, v);
			}
		});
		SAVED.clear();
	}

	public static void write(String file, String text) throws IOException {
		Path path = DIR.resolve(file);
		Files.createDirectories(path.getParent());
		Files.writeString(path, text);
	}
}
