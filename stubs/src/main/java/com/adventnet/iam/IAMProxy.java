// Stand-in for the host's IAMProxy: settings are system properties.
package com.adventnet.iam;

public final class IAMProxy {

	private IAMProxy() {
	}

	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	/** Setting iam.service.name. */
	public static String getServiceName() {
		return getProperty("iam.service.name", "localservice");
	}

	/** Setting iam.deployment.name. */
	public static String getDeploymentName() {
		return getProperty("iam.deployment.name", "local");
	}
}
