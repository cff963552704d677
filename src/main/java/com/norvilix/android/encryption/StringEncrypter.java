/*
 * Turns strings into Base64 text and back under one AES key fixed at construction; encrypt and
 * decrypt share the same message layout, so text from encrypt decrypts on any instance built from
 * the same key string.
 */
package com.norvilix.android.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) over Base64 text. The AES key is the SHA-256 digest of the key string;
 * each message carries its random 16-byte IV in front of the cipher text.
 */
public class StringEncrypter {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final SecretKeySpec secretKey;

	public StringEncrypter(String key) {
		try {
			// SHA-256 always yields 32 bytes, so every key string gives a 256-bit AES key; a null
			// key fails here and surfaces as IllegalStateException.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			secretKey = new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String plain) throws Exception {
		byte[] iv = new byte[16];
		// A fresh IV on each call makes the same plain text encrypt to different output.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		// copyOf gives the IV followed by zeros, which arraycopy overwrites with the cipher text;
		// 5 plain bytes pad to one 16-byte block, making 32 bytes and 44 Base64 characters.
		byte[] message = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, message, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(message);
	}

	public String decrypt(String encrypted) throws Exception {
		byte[] message = Base64.getDecoder().decode(encrypted.trim());
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(message, 0, 16));
		return new String(cipher.doFinal(message, 16, message.length - 16), StandardCharsets.UTF_8);
	}
}
