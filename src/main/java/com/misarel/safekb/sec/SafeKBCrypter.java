/*
 * Wraps a native crypto library ("SafeKBCrypter") for a secure keyboard: typed characters are
 * masked into two-byte pairs, and the pairs are later unmasked and packaged for a server, either
 * as delimited strings or as a combined binary buffer. Every entry point that touches native code
 * calls init() first, so the library is loaded once before any native method runs. Key material is
 * shared static state: setKey or updatePubKey push a key to the native side according to mSecType,
 * and curPucKey keeps the last SM2/RSA key as the fallback. configLicense(String) only records a
 * path, which readLicenseFile later reads.
 */
package com.misarel.safekb.sec;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.misarel.safekb.api.MisarelKBSettings;
import com.misarel.safekb.c.HexEncoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.List;

public class SafeKBCrypter {
	/**
	 * Last SM2 or RSA public key given to setKey; updatePubKey falls back to it when the caller
	 * passes an empty key.
	 */
	public static String curPucKey = "";
	/**
	 * Selects which native config code updatePubKey and setKey use; starts as RSA.
	 */
	public static MisarelKBSettings.SecType mSecType = MisarelKBSettings.SecType.RSA;
	private static boolean isLoaded;
	/**
	 * Set only by configLicense(String) and read only by readLicenseFile.
	 */
	private static String curLoadPath = "";

	public static String AESexternalExchange(List<byte[]> sdd, long keySeed, int keytype, String key, String fsv,
			String si) {
		try {
			if (sdd == null || sdd.size() == 0)
				return "";
			updatePubKey(key);

			String fscmKey = AESOperator.getRawKey();
			byte[] encryptKeySeed = ExternalExchange(fscmKey.getBytes("UTF-8"), keySeed, keytype);
			encryptKeySeed = RSABase64.encodeToString(encryptKeySeed, Base64.NO_WRAP).getBytes();
			StringBuffer sb = new StringBuffer("#@1");
			sb.append(String.format("%04d", encryptKeySeed.length));
			sb.append(new String(encryptKeySeed));
			sb.append("|");
			int count = 0;
			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < sdd.size(); i++) {
				String ch = newSM4Decrypt(sdd.get(i));
				if (i < 3) {
					byte[] base64 = RSABase64.encodeToString(ch.getBytes(), Base64.NO_WRAP).getBytes();
					sb.append(AESOperator.Encrypt(new String(base64), fscmKey));
					sb.append("|");
				} else {
					temp.append(ch);
				}
				count++;
			}
			// always emit three separate encrypted slots
			if (3 - count > 0)
				for (int i = 0; i < 3 - count; i++)
					sb.append("|");
			if (temp.length() > 0) {
				byte[] base64 = RSABase64.encodeToString(temp.toString().getBytes(), Base64.NO_WRAP).getBytes();
				sb.append(new String(base64));
			}

			sb.append("|").append(AESOperator.Encrypt(
					RSABase64.encodeToString(fsv.getBytes(), Base64.NO_WRAP), fscmKey));
			sb.append("|").append(AESOperator.Encrypt(
					RSABase64.encodeToString(si.getBytes(), Base64.NO_WRAP), fscmKey));
			return sb.toString();
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.RSAexternalExchange(" + keySeed + ")=>Error", e);
		}
		return "";
	}

	/**
	 * Loads the library if needed and hands the raw license bytes to native code. Any exception is
	 * logged and reported as false.
	 */
	public static boolean configLicense(byte[] license) {
		try {
			init();
			return ExternalConfigLicense(license);
		} catch (Exception localException) {
			Log.e("SafeKB", "configLicense=>Error", localException);
		}
		return false;
	}

	public static String externalExchange(List<byte[]> sdd, long keySeed, int keytype, String key) {
		try {
			if (sdd == null || sdd.size() == 0)
				return "";
			updatePubKey(key);
			String fscmKey = AESOperator.getRawKey();
			byte[] encryptKeySeed = ExternalExchange(fscmKey.getBytes("UTF-8"), keySeed, keytype);
			encryptKeySeed = RSABase64.encodeToString(encryptKeySeed, Base64.NO_WRAP).getBytes();
			StringBuffer sb = new StringBuffer("#@0");
			// A 172-byte key text prints as "0172". Lengths above 9999 print more than four
			// digits.
			sb.append(String.format("%04d", encryptKeySeed.length));
			sb.append(new String(encryptKeySeed));
			sb.append("|");
			int count = 0;
			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < sdd.size(); i++) {
				String ch = newSM4Decrypt(sdd.get(i));
				if (i < 3) {
					byte[] base64 = RSABase64.encodeToString(ch.getBytes(), Base64.NO_WRAP).getBytes();
					sb.append(AESOperator.Encrypt(new String(base64), fscmKey));
					sb.append("|");
				} else {
					temp.append(ch);
				}
				count++;
			}
			if (3 - count > 0)
				for (int i = 0; i < 3 - count; i++)
					sb.append("|");
			if (temp.length() > 0) {
				byte[] base64 = RSABase64.encodeToString(temp.toString().getBytes(),
						Base64.NO_WRAP).getBytes();
				sb.append(new String(base64));
			}

			return sb.toString();
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.RSAexternalExchange(" + keySeed + ")=>Error", e);
		}
		return "";
	}

	/**
	 * The key is pushed before the empty-text check, so the native key is updated even when "" is
	 * returned. A null native result encodes to "".
	 */
	public static String getRSAText(String text, long keyseed, int keytype, String key) {
		try {
			updatePubKey(key);
			if (TextUtils.isEmpty(text)) {
				return "";
			}
			byte[] ret = ExternalEncrypt(text.getBytes("UTF-8"));
			if (ret == null) {
				ret = new byte[0];
			}
			return Base64.encodeToString(ret, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.ExternalEncrypt(" + keyseed + ")=>Error", e);
		}
		return "";
	}

	/**
	 * Pure Java SM3 of the input, returned as 64 lowercase-or-encoder-defined hex chars from the
	 * 32-byte digest. Empty or null input returns "" instead of hashing nothing.
	 */
	public static String getSM3Hash(byte[] seed) {
		if ((seed == null) || (seed.length == 0)) {
			return "";
		}
		byte[] out = new byte[32];
		SM3Digest sm3Digest = new SM3Digest();
		sm3Digest.update(seed, 0, seed.length);
		sm3Digest.doFinal(out, 0);
		return HexEncoder.encode(out);
	}

	/**
	 * Synchronized, so concurrent callers load the library at most once. isLoaded is set only
	 * after loadLibrary succeeds.
	 */
	protected static synchronized void init() {
		if (isLoaded) {
			return;
		}

		System.loadLibrary("SafeKBCrypter");
		isLoaded = true;
	}

	/**
	 * The unsynchronized check only skips the thread when loading is already done. init() rechecks
	 * under the lock.
	 */
	public static void initAsync() {
		if (isLoaded) {
			return;
		}
		new Thread() {
			public void run() {
				super.run();
				SafeKBCrypter.init();
			}
		}.start();
	}

	/**
	 * Zero-filled buffer. The unfilled tail serves as the padding bytes in newSM2AndSM4Decrypt.
	 */
	private static byte[] initBytes(int size) {
		byte[] data = new byte[size];
		for(int i=0;i<size;i++){
			data[i] = 0x00;
		}

		return data;
	}


	/**
	 * Expects Base64 ciphertext, decrypts it natively with keyseed and decodes UTF-8. Empty input,
	 * a null native result or any exception yields "".
	 */
	public static String internalDecrypt(CharSequence message, long keyseed) {
		try {
			init();
			if (TextUtils.isEmpty(message)) {
				return "";
			}
			byte[] data = Base64.decode(message + "", Base64.NO_WRAP);
			data = InternalDecrypt(data, keyseed);
			if (data == null) {
				data = new byte[0];
			}
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Mirror of internalDecrypt: UTF-8 bytes in, native encryption with keyseed, Base64 out.
	 */
	public static String internalEncrypt(CharSequence text, long keyseed) {
		try {
			init();
			if (TextUtils.isEmpty(text)) {
				return "";
			}
			byte[] data = text.toString().getBytes("UTF-8");
			data = InternalEncrypt(data, keyseed);
			if (data == null) {
				data = new byte[0];
			}
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Base64 in and Base64 out around the native re-encryption that takes both keyseed and
	 * userseed.
	 */
	public static String internalExchange(CharSequence message, long keyseed, long userseed) {
		try {
			init();
			if (TextUtils.isEmpty(message)) {
				return "";
			}
			byte[] data = Base64.decode(message + "", Base64.NO_WRAP);
			data = InternalExchange(data, keyseed, userseed);
			if (data == null) {
				data = new byte[0];
			}
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Needs at least four masked pairs; otherwise it returns null, as it also does on key or
	 * native failure. Returns {server result, combined buffer}, both Base64.
	 */
	public static String[] newSM2AndSM4Decrypt(List<byte[]> chs, byte[] keyIdAndUserBytes, byte[] userbin,
			long keyseed, String pubKey) {
		try {
			Log.i("SafeKB", "newSM2AndSM4Decrypt===begin=====keyseed,key==" + keyseed + "," + pubKey);
			if ((chs == null) || (chs.size() < 4)) {
				return null;
			}
			if (!updatePubKey(pubKey)) {
				Log.e("SafeKB", "SafeKBCrypter.newSM4Decrypt init pubKey=>Fail");
				return null;
			}
			int p = 0;
			// the first three masked chars form the 16-byte key block
			byte[] keybyte = initBytes(16);
			// Copies the raw masked pairs rather than unmasked chars, so key bytes 0..5 come from
			// three pairs and 6..15 stay zero.
			for (int i=0;i<3;i++){
					keybyte[p] = chs.get(i)[0];
					keybyte[p+1] = chs.get(i)[1];
					p += 2;
			}
			byte[] keys = InternalEncrypt(keybyte, keyseed);
			if (keys == null) {
				Log.e("SafeKB", "SafeKBCrypter.newSM2AndSM4Decrypt->first Enc(" + keybyte + ")=>Error");
				return null;
			}
			// Each pair after the third contributes 2 bytes. For example, 6 pairs with an 8-byte
			// keyIdAndUserBytes and no userbin give 6+8=14, padded to 16.
			int userBytesSize = chs.size() * 2 - 6 + keyIdAndUserBytes.length;
			if (userbin != null && userbin.length > 0) {
				userBytesSize +=  userbin.length;
			}
			// pad to a multiple of 16 bytes
			int groupNum = userBytesSize % 16;
			if (groupNum > 0) {
				userBytesSize += (16 - groupNum);
			}
			byte[] userBytes = initBytes(userBytesSize);
			p = 0;
			for (int i=3;i<chs.size();i++){
				userBytes[p] = chs.get(i)[0];p+=1;
				userBytes[p] = chs.get(i)[1];p+=1;
			}
			for (byte b : keyIdAndUserBytes) {
				userBytes[p] = b;
				p += 1;
			}
			if (userbin != null && userbin.length > 0) {
				for(int i= 0,size = userbin.length;i<size;i++){
					userBytes[p] = userbin[i];
					p += 1;
				}
			}
			byte[] sessionBytes = InternalEncrypt(userBytes, keyseed);
			if (sessionBytes == null) {
				Log.e("SafeKB", "SafeKBCrypter.newSM2AndSM4Decrypt->last Enc(" + userBytes + ")=>Error");
				return null;
			}
			// The buffer is 16 key bytes followed by the session bytes. position is one ahead of
			// the write index, and the loops stop at 16 and at bufferSize. If keys is shorter than
			// 16, the session bytes start earlier.
			int bufferSize = 16 + userBytesSize;
			int position = 1;
			byte[] smsBuffer = new byte[bufferSize];
			for (byte b : keys) {
				smsBuffer[position-1] = b;
				position++;
				if (position >= 17) {
					break;
				}
			}
			for (byte b : sessionBytes) {
				smsBuffer[position-1] = b;
				position++;
				if (position >= bufferSize+1) {
					break;
				}
			}
			// Keytype 0 is passed fixed here. A null result becomes an empty array and encodes as
			// "".
			byte[] serverBytes = ExternalExchange(smsBuffer, keyseed, 0);
			String smk = "";
			if (serverBytes == null) {
				serverBytes = new byte[0];
			} else if (serverBytes[0] == 4) {
				// strip the leading 0x04 marker
				byte[] smk1 = new byte[serverBytes.length - 1];
				for (int i = 1; i < serverBytes.length; i++) {
					smk1[i - 1] = serverBytes[i];
				}
				smk = Base64.encodeToString(smk1, Base64.NO_WRAP);
				serverBytes = null;
			}
			String cui = Base64.encodeToString(smsBuffer, Base64.NO_WRAP);
			if (serverBytes != null) {
				smk = Base64.encodeToString(serverBytes, Base64.NO_WRAP);
			}
			return new String[] { smk, cui };
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.newSM2AndSM4Decrypt(" + chs + ")=>Error", e);
		}
		return null;
	}

	/**
	 * Unmasks a pair from newSM4Encrypt by subtracting the offset modulo 256. For example, (147,
	 * 50) gives 97, which is 'a'. Fewer than two bytes returns null.
	 */
	public static String newSM4Decrypt(byte[] bs) {
		try {
			if (bs.length < 2)
				return null;
			int code = bs[0] & 0xFF;
			int code2 = bs[1] & 0xFF;
			int ret = (code - code2) & 0xFF;
			return (char) ret + "";
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.newSM4Decrypt(" + bs + ")=>Error", e);
		}
		return "";
	}

	/**
	 * The offset t is in 32..126. Only the low 8 bits of ch+t are kept, so only chars 0..255
	 * unmask back to themselves. For example, 'a' with t=50 gives (147, 50).
	 */
	public static byte[] newSM4Encrypt(char ch) {
		try {
			// masks the char with a random printable offset stored alongside
			char t = (char) (new SecureRandom().nextInt(95) + 32);
			byte[] bs = new byte[] { 0x00, 0x00 };
			bs[0] = (byte) ((ch + t) & 0xFF);
			bs[1] = (byte) (t & 0xFF);
			return bs;
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.newSM4Encrypt(" + ch + ")=>Error", e);
		}
		return null;
	}

	/**
	 * Returns count random chars from the 62-char alphanumeric set as UTF-8 bytes. A count of 0
	 * gives an empty array.
	 */
	public static byte[] nextString(int count) {
		StringBuffer sb = new StringBuffer();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < count; i++) {
			int number = random.nextInt(letters.length());
			sb.append(letters.charAt(number));
		}
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole file at the path given to configLicense(String), in 1 KB chunks. It returns
	 * null when no path is set, the file is absent or reading fails.
	 */
	public static byte[] readLicenseFile() {
		try {
			if (TextUtils.isEmpty(curLoadPath)) {
				return null;
			}
			File f = new File(curLoadPath);
			if (!f.exists()) {
				return null;
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream((int) f.length());
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(f));
				byte[] buffer = new byte[1024];
				int length = 0;
				while (-1 != (length = bis.read(buffer, 0, buffer.length))) {
					result.write(buffer, 0, length);
				}
				return result.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				result.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Native entry points implemented in the loaded library. Callers here always run init() before
	 * using them.
	 */
	protected native static byte[] ExternalEncrypt(byte[] data);

	protected native static byte[] ExternalExchange(byte[] data, long keyseed, int keytype);

	protected native static boolean ExternalConfig(int keyType, String key1, String key2,
			String key3);

	protected native static boolean ExternalConfigLicense(byte[] paramArrayOfByte);

	protected native static boolean setDebugEnabled(boolean enable);

	public static native byte[] getSM3Hash(byte[] data, long keyseed);

	protected native static byte[] InternalEncrypt(byte[] data, long keyseed);

	protected native static byte[] InternalDecrypt(byte[] data, long keyseed);

	protected native static byte[] InternalExchange(byte[] data, long keyseed, long userboCookie);

	/**
	 * Loads the library first, because a native method called before loading fails.
	 */
	public static void setJniDebugEnabled(boolean enable) {
		init();
		setDebugEnabled(enable);
	}

	/**
	 * mSecType is assigned before validation, so an invalid call still changes the type. SM2 and
	 * RSA take one key and store it in curPucKey. WBC needs three keys and leaves curPucKey
	 * unchanged. Other combinations throw, and the exception is only logged.
	 */
	public static void setKey(MisarelKBSettings.SecType secType, String... argss) {
		try {
			init();
			boolean succ;
			mSecType = secType;
			if ((secType == MisarelKBSettings.SecType.SM2) && (argss.length == 1)) {
				succ = ExternalConfig(17, argss[0], null, null);
				curPucKey = argss[0];
			} else if ((mSecType == MisarelKBSettings.SecType.RSA) && (argss.length == 1)) {
				succ = ExternalConfig(32, argss[0], null, null);
				curPucKey = argss[0];
			} else {
				if ((mSecType != MisarelKBSettings.SecType.WBC) || (argss.length != 3)) {
					throw new Exception("Invalid key-type and keys");
				}
				succ = ExternalConfig(48, argss[0], argss[1], argss[2]);
			}
			Log.w("SafeKB", "SafeKBCrypter.setKey(" + mSecType + ")#result=" + succ);
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.setKey(" + mSecType + ")=>Error", e);
		}
	}

	/**
	 * Only SM2 and RSA can succeed. Under WBC, or when neither the argument nor curPucKey holds a
	 * key, it throws internally and returns false.
	 */
	private static boolean updatePubKey(String pubKey) {
		try {
			init();
			if (TextUtils.isEmpty(pubKey)) {
				pubKey = curPucKey;
			}
			boolean succ = false;
			if ((mSecType == MisarelKBSettings.SecType.SM2) && (!TextUtils.isEmpty(pubKey))) {
				succ = ExternalConfig(17, pubKey, null, null);
			} else if ((mSecType == MisarelKBSettings.SecType.RSA) && (!TextUtils.isEmpty(pubKey))) {
				succ = ExternalConfig(32, pubKey, null, null);
			} else {
				throw new Exception("update Invalid key-type and keys");
			}
			Log.w("SafeKB", "SafeKBCrypter.updateKey(" + mSecType + ")#result=" + succ);
			return succ;
		} catch (Exception e) {
			Log.e("SafeKB", "SafeKBCrypter.updateKey(" + mSecType + ")=>Error", e);
			return false;
		}
	}

	/**
	 * Only stores the path and always returns true. The file is read later by readLicenseFile.
	 */
	public static boolean configLicense(String licensFilePath) {
		curLoadPath = licensFilePath;
		return true;
	}

	private static final String letters = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
}
