// Stand-in for the host's AccountsAgentSetup: AES-GCM encryption with a key derived from the
// label and the service; the result is Base64 of a random IV followed by the cipher text (a
// null value stays null; the searchable flag is not used by the caller and is ignored).
package com.zoho.accounts.agent;

import com.adventnet.iam.IAMException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AccountsAgentSetup {

	private static final AccountsAgentSetup INSTANCE = new AccountsAgentSetup();
	private final SecureRandom random = new SecureRandom();

	private AccountsAgentSetup() {
	}

	public static AccountsAgentSetup getInstance() {
		return INSTANCE;
	}

	public String encrypt(String label, String serviceName, String value, boolean isSearchable) throws IAMException {
		if (value == null) {
			return null; // nothing to encrypt
		}
		try {
			byte[] iv = new byte[12];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(label, serviceName), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (Exception e) {
			throw new IAMException("Encryption failed for " + label, e);
		}
	}

	private static SecretKeySpec key(String label, String serviceName) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((label + ":" + serviceName).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, "AES");
	}
}
