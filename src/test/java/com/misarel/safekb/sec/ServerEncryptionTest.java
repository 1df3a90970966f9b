package com.misarel.safekb.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.misarel.safekb.api.MisarelKBSettings;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's side: it holds the private keys and reads what SafeKBCrypter sends. */
@RunWith(RobolectricTestRunner.class)
public class ServerEncryptionTest {
	private static final long SEED = 20240607L;

	private static List<byte[]> typed(String text) {
		List<byte[]> chars = new ArrayList<>();
		for (char ch : text.toCharArray())
			chars.add(SafeKBCrypter.newSM4Encrypt(ch));
		return chars;
	}

	private static String unmask(byte[] b, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i += 2)
			sb.append((char) ((b[i] & 0xFF) - (b[i + 1] & 0xFF)));
		return sb.toString();
	}

	private static String b64(String s) throws Exception {
		return new String(Base64.getDecoder().decode(s), "UTF-8");
	}

	private static String aes(String key, String enc) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return b64(new String(c.doFinal(Base64.getDecoder().decode(enc)), "UTF-8"));
	}

	/** Reads "#@n" + length + RSA(AES key) | AES(char 1..3) | rest | extra values into the typed text and extras. */
	private static List<String> readRsa(KeyPair kp, String sent, String prefix) throws Exception {
		assertEquals(prefix, sent.substring(0, 3));
		int len = Integer.parseInt(sent.substring(3, 7));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		String key = new String(rsa.doFinal(Base64.getDecoder().decode(sent.substring(7, 7 + len))), "UTF-8");
		String[] f = sent.substring(8 + len).split("\\|", -1);
		List<String> out = new ArrayList<>();
		out.add(aes(key, f[0]) + aes(key, f[1]) + aes(key, f[2]) + b64(f[3]));
		for (int i = 4; i < f.length; i++)
			out.add(aes(key, f[i]));
		return out;
	}

	private static AsymmetricCipherKeyPair sm2KeyPair() {
		ECKeyPairGenerator g = new ECKeyPairGenerator();
		g.init(new ECKeyGenerationParameters(new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")), new SecureRandom()));
		return g.generateKeyPair();
	}

	/** SM2 decryption of smk, which is 04||x||y||C3||C2 without its leading 04. */
	private static byte[] readSm2(AsymmetricCipherKeyPair kp, String smk) throws Exception {
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
		sm2.init(false, kp.getPrivate());
		byte[] c = Arrays.prepend(Base64.getDecoder().decode(smk), (byte) 4);
		return sm2.processBlock(c, 0, c.length);
	}

	// job 1
	@Test
	public void rsaServerReadsTheTypedTextAndExtras() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		SafeKBCrypter.setKey(MisarelKBSettings.SecType.RSA, Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
		List<byte[]> chars = typed("Ab1!xyz");

		assertEquals(java.util.Arrays.asList("Ab1!xyz"), readRsa(kp, SafeKBCrypter.externalExchange(chars, SEED, 2, ""), "#@0"));
		assertEquals(java.util.Arrays.asList("Ab1!xyz", "sec-key", "uuid-1"),
				readRsa(kp, SafeKBCrypter.AESexternalExchange(chars, SEED, 2, "", "sec-key", "uuid-1"), "#@1"));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertEquals("Ab1!xyz", new String(rsa.doFinal(Base64.getDecoder().decode(
				SafeKBCrypter.getRSAText("Ab1!xyz", SEED, 1, ""))), "UTF-8"));
	}

	// job 2
	@Test
	public void sm2ServerReadsTheMaskedCharsSecKeyAndUuid() throws Exception {
		AsymmetricCipherKeyPair kp = sm2KeyPair();
		SafeKBCrypter.setKey(MisarelKBSettings.SecType.SM2,
				Hex.toHexString(((ECPublicKeyParameters) kp.getPublic()).getQ().getEncoded(false)));
		String secKey = "0123456789abcdef", uuid = "uuid-2";

		String[] sent = SafeKBCrypter.newSM2AndSM4Decrypt(typed("Ab1!xy"), secKey.getBytes(), uuid.getBytes(), SEED, "");
		byte[] plain = readSm2(kp, sent[0]);
		int end = plain.length - secKey.length() - uuid.length();
		assertEquals("Ab1!xy", unmask(plain, 0, 6) + unmask(plain, 16, end));
		assertEquals(secKey + uuid, new String(plain, end, plain.length - end, "UTF-8"));
		assertNull(SafeKBCrypter.newSM2AndSM4Decrypt(typed("Ab1"), secKey.getBytes(), null, SEED, ""));
	}

	@Test
	public void anUnreadableKeyLeavesTheConfiguredOne() throws Exception {
		AsymmetricCipherKeyPair kp = sm2KeyPair();
		String pub = Hex.toHexString(((ECPublicKeyParameters) kp.getPublic()).getQ().getEncoded(false));
		SafeKBCrypter.setKey(MisarelKBSettings.SecType.SM2, pub);
		String offCurve = pub.substring(0, pub.length() - 1) + (pub.endsWith("0") ? "1" : "0");
		assertNull(SafeKBCrypter.newSM2AndSM4Decrypt(typed("Ab1!"), "k".getBytes(), null, SEED, offCurve));
		assertNull(SafeKBCrypter.newSM2AndSM4Decrypt(typed("Ab1!"), "k".getBytes(), null, SEED, "04zz"));
		byte[] plain = readSm2(kp, SafeKBCrypter.newSM2AndSM4Decrypt(typed("Ab1!"), "k".getBytes(), null, SEED, "")[0]);
		assertEquals("Ab1!k", unmask(plain, 0, 6) + unmask(plain, 16, 18) + (char) plain[18]);
	}
}
