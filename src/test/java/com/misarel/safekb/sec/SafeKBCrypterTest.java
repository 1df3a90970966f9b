/*
 * Exercises the static helpers of SafeKBCrypter by calling them directly and checking round trips
 * and fixed outputs: seed-based masking and moving a masked string to another seed, SM3 digests
 * with and without a seed, the per-character mask round trip, and licence setup. No keyboard or
 * activity is built, so these run without any UI.
 */
package com.misarel.safekb.sec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.misarel.safekb.c.HexEncoder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeKBCrypterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void internalMaskingMovesBetweenSeedsAndSM3IsStandard() {
		String text = "pa55-\u5bc6\u7801";
		String masked = SafeKBCrypter.internalEncrypt(text, 42L);
		assertNotEquals(text, masked);
		assertEquals(text, SafeKBCrypter.internalDecrypt(masked, 42L));
		String moved = SafeKBCrypter.internalExchange(masked, 42L, 7L);
		assertEquals(text, SafeKBCrypter.internalDecrypt(moved, 7L));
		assertNotEquals(text, SafeKBCrypter.internalDecrypt(moved, 42L));
		// The expected hex is the standard SM3 digest of the three bytes of "abc", which ties the
		// plain overload to the algorithm itself rather than to its own earlier output.
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				SafeKBCrypter.getSM3Hash("abc".getBytes()));
		// Hashing the Base64-decoded masked bytes with seed 42 must give the plain digest of
		// "abc", so the seeded overload has to undo the mask before hashing; with seed 7 the
		// digest must differ.
		byte[] seeded = Base64.decode(SafeKBCrypter.internalEncrypt("abc", 42L), Base64.NO_WRAP);
		assertEquals(SafeKBCrypter.getSM3Hash("abc".getBytes()), HexEncoder.encode(SafeKBCrypter.getSM3Hash(seeded, 42L)));
		assertNotEquals(SafeKBCrypter.getSM3Hash("abc".getBytes()), HexEncoder.encode(SafeKBCrypter.getSM3Hash(seeded, 7L)));
	}

	@Test
	public void everyOneByteCharComesBackFromItsMask() {
		// Twenty full sweeps over chars 0 to 255; the repeat only adds coverage if the mask for a
		// char can differ between calls.
		for (int round = 0; round < 20; round++) {
			for (char ch = 0; ch <= 0xFF; ch++) {
				assertEquals(String.valueOf(ch), SafeKBCrypter.newSM4Decrypt(SafeKBCrypter.newSM4Encrypt(ch)));
			}
		}
	}

	@Test
	public void licenceBytesAreRefusedAndTheLicenceFileIsRead() throws Exception {
		File file = tmp.newFile("safekb.lic");
		byte[] bytes = "licence-data".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		// Raw licence bytes are refused, while a file path is accepted and the file's bytes come
		// back unchanged from readLicenseFile.
		assertFalse(SafeKBCrypter.configLicense(bytes));
		assertTrue(SafeKBCrypter.configLicense(file.getPath()));
		assertArrayEquals(bytes, SafeKBCrypter.readLicenseFile());
		// Only the later read is checked here: pointing at a file that does not exist must make
		// readLicenseFile return null.
		SafeKBCrypter.configLicense(new File(tmp.getRoot(), "missing.lic").getPath());
		assertNull(SafeKBCrypter.readLicenseFile());
	}
}
