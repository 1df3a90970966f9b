package com.misarel.safekb.sec;

import android.util.Base64;

public class RSABase64 {
	/** Base64 as android.util.Base64 writes it, with its flags. */
	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
