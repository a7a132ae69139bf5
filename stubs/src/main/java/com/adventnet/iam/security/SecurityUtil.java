// Stand-in for the host's SecurityUtil: the service's system-auth token,
// "<service>:<millis>:<HMAC-SHA256 of service:millis>" keyed by the setting iam.security.secret.
package com.adventnet.iam.security;

import com.adventnet.iam.IAMProxy;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityUtil {

	private SecurityUtil() {
	}

	public static String sign() throws Exception {
		String payload = IAMProxy.getServiceName() + ":" + System.currentTimeMillis();
		return payload + ":" + mac(payload);
	}

	/** The HMAC of a payload under the secret, which the registry uses to check a token. */
	public static String mac(String payload) throws Exception {
		String secret = IAMProxy.getProperty("iam.security.secret", null);
		if (secret == null) {
			throw new IllegalStateException("iam.security.secret is not set");
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
	}
}
