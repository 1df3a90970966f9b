package com.misarel.safekb.sec;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESOperator {
	/** A fresh random AES-128 key: 16 characters whose UTF-8 bytes are the key. */
	public static String getRawKey() {
		return new String(SafeKBCrypter.nextString(16));
	}

	/** AES/ECB/PKCS5Padding of the text's UTF-8 bytes under the key, as Base64 (NO_WRAP). */
	public static String Encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
