/*
 * Plays the server against the keyboard: each test installs a public key through
 * SafeKBCrypter.setKey, keeps the private half, types text on a real PwdEditText keyboard, and
 * then takes the keyboard's output apart to get the typed text and extras back. RSA output is a
 * framed string of an RSA-wrapped AES key plus AES and Base64 fields, read by readRsa. SM2 output
 * is one ciphertext whose plaintext holds masked byte pairs, read by readSm2 and unmask. The key
 * set by setKey is static state that the later encryption calls depend on, so each test sets its
 * key before typing.
 */
package com.misarel.safekb.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.misarel.safekb.R;
import com.misarel.safekb.api.MisarelKBSettings;
import com.misarel.safekb.api.PwdEditText;
import com.misarel.safekb.keyboard.KeyboardImpl;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The server's side: it holds the private key and reads what the keyboard sends for typed input. */
@RunWith(RobolectricTestRunner.class)
public class ServerEncryptionTest {

	/** Shows the keyboard of a PwdEditText and taps the keys of the text. */
	private static KeyboardImpl typed(String text) {
		// The field must be attached as the content view before the touch, or it never gets the
		// events that open its keyboard dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PwdEditText field = new PwdEditText(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(field);
		long t = SystemClock.uptimeMillis();
		// A down then an up at (1, 1) makes a tap inside the field, which is what shows the
		// keyboard.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// The keyboard dialog is shown through the main looper, so the looper is run before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (char c : text.toCharArray()) {
			ArrayList<View> keys = new ArrayList<>();
			// findViewsWithText matches any text that contains the search, ignoring case, so the
			// loop below keeps only a key whose whole text equals the char and stops at the first
			// one whose click is handled.
			dialog.findViewById(R.id.misarel_kb_id_dialog_frame).findViewsWithText(keys, "" + c, View.FIND_VIEWS_WITH_TEXT);
			for (View key : keys)
				if (((TextView) key).getText().toString().equals("" + c) && key.performClick())
					break;
		}
		// Checks that every char reached the keyboard before any encrypted form is tested, so a
		// later failure points at encryption, not typing.
		assertEquals(text, field.getKeyboard().getRawValue());
		return field.getKeyboard();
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
		// An empty field stands for an unused slot and decrypts to the empty string without
		// touching the cipher.
		if (enc.isEmpty())
			return "";
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		// After AES decryption the text is Base64 once more, so the sender Base64-encodes each
		// value before encrypting it.
		return b64(new String(c.doFinal(Base64.getDecoder().decode(enc)), "UTF-8"));
	}

	private static String rsa(KeyPair kp, String enc) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		return new String(rsa.doFinal(Base64.getDecoder().decode(enc)), "UTF-8");
	}

	/** Reads "#@n" + length + RSA(AES key) | AES(char 1..3) | rest | extra values into the typed text and extras. */
	private static List<String> readRsa(KeyPair kp, String sent, String prefix) throws Exception {
		assertEquals(prefix, sent.substring(0, 3));
		// The four digits after the prefix give the length of the RSA part; for a 2048-bit key the
		// 256-byte ciphertext is 344 Base64 chars, so they read 0344.
		int len = Integer.parseInt(sent.substring(3, 7));
		String key = rsa(kp, sent.substring(7, 7 + len));
		// One separator char after the RSA part is skipped; the split limit of -1 keeps trailing
		// empty fields, so short input still yields all the slots.
		String[] f = sent.substring(8 + len).split("\\|", -1);
		List<String> out = new ArrayList<>();
		// Fields 0 to 2 are AES chunks of the text and field 3 is the rest in plain Base64; each
		// later field is an AES-encrypted extra value.
		out.add(aes(key, f[0]) + aes(key, f[1]) + aes(key, f[2]) + b64(f[3]));
		for (int i = 4; i < f.length; i++)
			out.add(aes(key, f[i]));
		return out;
	}

	private static KeyPair rsaKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		// getEncoded on an RSA public key gives its X.509 form, which is what the keyboard is
		// handed here in Base64.
		SafeKBCrypter.setKey(MisarelKBSettings.SecType.RSA, Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
		return kp;
	}

	private static AsymmetricCipherKeyPair sm2Key() {
		ECKeyPairGenerator g = new ECKeyPairGenerator();
		g.init(new ECKeyGenerationParameters(new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")), new SecureRandom()));
		AsymmetricCipherKeyPair kp = g.generateKeyPair();
		// The key is passed as hex of the uncompressed point, 04 followed by x and y: 65 bytes,
		// 130 hex chars.
		SafeKBCrypter.setKey(MisarelKBSettings.SecType.SM2, sm2Hex(kp));
		return kp;
	}

	private static String sm2Hex(AsymmetricCipherKeyPair kp) {
		return Hex.toHexString(((ECPublicKeyParameters) kp.getPublic()).getQ().getEncoded(false));
	}

	/** SM2 decryption of smk, which is 04||x||y||C3||C2 without its leading 04. */
	private static byte[] readSm2(AsymmetricCipherKeyPair kp, String smk) throws Exception {
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
		sm2.init(false, kp.getPrivate());
		// The keyboard sends the C1C3C2 ciphertext without its leading 04, so that byte is put
		// back before decryption.
		byte[] c = Arrays.prepend(Base64.getDecoder().decode(smk), (byte) 4);
		return sm2.processBlock(c, 0, c.length);
	}

	@Test
	public void rsaServerReadsTheTypedTextAndExtras() throws Exception {
		KeyPair kp = rsaKey();
		KeyboardImpl kb = typed("ab7c9d");
		// An empty key argument makes getEncValue use the key set by rsaKey, and its output starts
		// with #@0.
		assertEquals(java.util.Arrays.asList("ab7c9d"), readRsa(kp, kb.getEncValue("")[0], "#@0"));
		String pub = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
		assertEquals(java.util.Arrays.asList("ab7c9d", "sec-key", "uuid-1"),
				readRsa(kp, kb.getSecureTextWithUUID("sec-key", "uuid-1", pub)[0], "#@1"));
		// getRSAText gives the typed text wrapped in plain RSA with no AES layer.
		assertEquals("ab7c9d", rsa(kp, kb.getRSAText("")));
	}

	@Test
	public void rsaServerReadsSingleEncryptedInput() throws Exception {
		KeyPair kp = rsaKey();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KeyboardImpl kb = new PwdEditText(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.misarel_kb_singleEnc, "true").build()).getKeyboard();
		kb.setRawValue("ab7c");
		// With singleEnc set, the raw value reads back empty, yet the encrypted outputs below
		// still carry the text.
		assertEquals("", kb.getRawValue());
		assertEquals(java.util.Arrays.asList("ab7c"), readRsa(kp, kb.getEncValue("")[0], "#@0"));
		String pub = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
		assertEquals(java.util.Arrays.asList("ab7c", "k", "u"), readRsa(kp, kb.getSecureTextWithUUID("k", "u", pub)[0], "#@1"));
	}

	@Test
	public void rsaShortInputKeepsThreeSlotsAndAUidLeavesTheConfiguredKey() throws Exception {
		KeyPair kp = rsaKey();
		// Two chars still give three AES slots, the unused one empty; the third argument is no
		// key, and the reply still opens with the key from rsaKey, so that key stays in place.
		assertEquals(java.util.Arrays.asList("a7", "k", "u"),
				readRsa(kp, typed("a7").getSecureRSAAndAESWithUUID("k", "u", "uid-not-a-key"), "#@1"));
	}

	@Test
	public void sm2ServerReadsTheMaskedCharsSecKeyAndUuid() throws Exception {
		AsymmetricCipherKeyPair kp = sm2Key();
		KeyboardImpl kb = typed("ab7c9d");
		byte[] plain = readSm2(kp, kb.getEncValue("")[0]);
		// The first three chars are pairs at bytes 0 to 6; bytes 6 to 16 are not read, the other
		// chars follow from 16, and 16 more trailing bytes end the plaintext.
		assertEquals("ab7c9d", unmask(plain, 0, 6) + unmask(plain, 16, plain.length - 16));

		String secKey = "0123456789abcdef", uuid = "uuid-2";
		plain = readSm2(kp, kb.getSecureTextWithUUID(secKey, uuid, "")[0]);
		// In this form the trailing bytes are the plain UTF-8 secKey and uuid, 16 + 6 = 22 bytes,
		// so the masked chars end 22 bytes before the end.
		int end = plain.length - secKey.length() - uuid.length();
		assertEquals("ab7c9d", unmask(plain, 0, 6) + unmask(plain, 16, end));
		assertEquals(secKey + uuid, new String(plain, end, plain.length - end, "UTF-8"));
		// For this call the test expects null when only three chars were typed.
		assertNull(typed("ab7").getSecureTextWithUUID(secKey, uuid, ""));
	}

	@Test
	public void sm2KeyOffTheCurveIsRefusedAndTheConfiguredOneKept() throws Exception {
		AsymmetricCipherKeyPair kp = sm2Key();
		String pub = sm2Hex(kp);
		KeyboardImpl kb = typed("ab7c");
		// Changing the last hex digit alters y, so the point is no longer on the curve and
		// getEncValue returns null; the next call shows that the configured key still decrypts.
		assertNull(kb.getEncValue(pub.substring(0, pub.length() - 1) + (pub.endsWith("0") ? "1" : "0")));
		byte[] plain = readSm2(kp, kb.getEncValue("")[0]);
		assertEquals("ab7c", unmask(plain, 0, 6) + unmask(plain, 16, 18));
	}
}
