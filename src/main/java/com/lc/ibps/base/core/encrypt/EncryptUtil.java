/*
 * Static helpers for SHA-256 digests and AES text encryption. encrypt and decrypt each build an
 * AES from the same KEY, so text decrypts only with the KEY that encrypted it.
 */
package com.lc.ibps.base.core.encrypt;

import java.nio.charset.StandardCharsets;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

/**
 * 摘要与对称加解密（AES，Base64文本）。
 */
public class EncryptUtil {
	/**
	 * Changing these bytes makes every previously encrypted text undecryptable.
	 */
	private static final byte[] KEY = "lc-ibps-base-key".getBytes(StandardCharsets.UTF_8);

	/** SHA-256摘要，小写十六进制 */
	public static String encryptSha256(String text) {
		return SecureUtil.sha256(text);
	}

	/** 加密为Base64文本 */
	public static String encrypt(String text) {
		return aes().encryptBase64(text, StandardCharsets.UTF_8);
	}

	/** 解密encrypt得到的Base64文本 */
	public static String decrypt(String text) {
		return aes().decryptStr(text, StandardCharsets.UTF_8);
	}

	/**
	 * A new AES instance is built on every call; nothing is cached between calls.
	 */
	private static AES aes() {
		return SecureUtil.aes(KEY);
	}
}
