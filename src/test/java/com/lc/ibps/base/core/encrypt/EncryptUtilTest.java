/*
 * Pins encryptSha256 of "abc" to a fixed 64-character lowercase hex string.
 */
package com.lc.ibps.base.core.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EncryptUtilTest {
	@Test
	void sha256IsLowerHex() {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", EncryptUtil.encryptSha256("abc"));
	}
}
