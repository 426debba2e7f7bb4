package com.draneno.api;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed 128-bit key and IV shared with the server. Cipher text
 * travels as Base64 (NO_WRAP); text is UTF-8. A new Cipher is made per call, so one instance can
 * be shared by concurrent requests.
 */
public class AES {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "dR4n3n0-k0NN3cT!".getBytes(UTF8);
	private static final byte[] IV = "k0NN3cT-iV-2o16!".getBytes(UTF8);

	public String encrypt(byte[] plain) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
	}

	public String decrypt(String encoded) throws Exception {
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded.trim(), Base64.NO_WRAP));
		return new String(plain, UTF8);
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}
}
