package com.misarel.safekb.sec;

/** SM3 (GB/T 32905) from BouncyCastle: update(...), then doFinal(out, 0) writes the 32-byte digest. */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
