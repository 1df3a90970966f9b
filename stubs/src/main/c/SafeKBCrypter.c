/* Stand-in for the native libSafeKBCrypter that com.misarel.safekb.sec.SafeKBCrypter loads, on OpenSSL's libcrypto 3.0:
 * encryption to the configured server public key (RSA PKCS#1 v1.5, or SM2 as 04||x||y||C3||C2), SM4-ECB masking
 * under a key derived from the key seed (zero padding to whole blocks), the SM3 of a masked value unmasked under its
 * key seed, and a licence check that always refuses. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/asn1.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/crypto.h>
#include <openssl/evp.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_misarel_safekb_sec_SafeKBCrypter_##name
#define LOG(...) do { if (debug) { fprintf(stderr, "SafeKBCrypter: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

static EVP_PKEY *serverKey; /* set by ExternalConfig: an SM2 or RSA public key */
static int debug;

static unsigned char *fromJava(JNIEnv *env, jbyteArray a, int *n) {
	if (!a)
		return NULL;
	*n = (*env)->GetArrayLength(env, a);
	unsigned char *p = malloc(*n + 16);
	(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *) p);
	return p;
}

/* Frees p and hands its first n bytes to Java; NULL stays NULL. */
static jbyteArray toJava(JNIEnv *env, unsigned char *p, int n) {
	if (!p)
		return NULL;
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *) p);
	free(p);
	return a;
}

static void sm3(const unsigned char *in, size_t n, unsigned char out[32]) {
	EVP_Digest(in, n, out, NULL, EVP_sm3(), NULL);
}

/* SM4-ECB under the first 16 bytes of SM3(key seed, 8 bytes big-endian). Encrypting pads with zeros to whole
 * blocks (none when already whole); decrypting takes whole blocks only and drops the trailing zeros. */
static unsigned char *internal(int enc, jlong seed, const unsigned char *in, int n, int *outn) {
	unsigned char s[8], key[32];
	int i, len, fin;
	if (!in || (!enc && n % 16))
		return NULL;
	for (i = 0; i < 8; i++)
		s[i] = (unsigned char) ((unsigned long long) seed >> (56 - 8 * i));
	sm3(s, 8, key);
	int blocks = (n + 15) / 16 * 16;
	unsigned char *buf = calloc(blocks + 1, 1), *out = malloc(blocks + 16);
	memcpy(buf, in, n);
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	int ok = EVP_CipherInit_ex(ctx, EVP_sm4_ecb(), NULL, key, NULL, enc) && EVP_CIPHER_CTX_set_padding(ctx, 0)
			&& EVP_CipherUpdate(ctx, out, &len, buf, blocks) && EVP_CipherFinal_ex(ctx, out + len, &fin);
	EVP_CIPHER_CTX_free(ctx);
	free(buf);
	if (!ok) {
		LOG("SM4 %s failed", enc ? "encryption" : "decryption");
		free(out);
		return NULL;
	}
	*outn = blocks;
	while (!enc && *outn > 0 && out[*outn - 1] == 0)
		(*outn)--;
	return out;
}

/* OpenSSL writes SM2 ciphertext as DER SEQUENCE { x, y, C3, C2 }: rewrite it as 04||x||y||C3||C2. */
static unsigned char *sm2Raw(const unsigned char *der, long n, int *outn) {
	const unsigned char *p = der;
	ASN1_SEQUENCE_ANY *seq = d2i_ASN1_SEQUENCE_ANY(NULL, &p, n);
	unsigned char *out = NULL;
	if (seq && sk_ASN1_TYPE_num(seq) == 4) {
		ASN1_OCTET_STRING *c3 = sk_ASN1_TYPE_value(seq, 2)->value.octet_string;
		ASN1_OCTET_STRING *c2 = sk_ASN1_TYPE_value(seq, 3)->value.octet_string;
		out = malloc(65 + c3->length + c2->length);
		out[0] = 4;
		for (int i = 0; i < 2; i++) {
			BIGNUM *bn = ASN1_INTEGER_to_BN(sk_ASN1_TYPE_value(seq, i)->value.integer, NULL);
			BN_bn2binpad(bn, out + 1 + 32 * i, 32);
			BN_free(bn);
		}
		memcpy(out + 65, c3->data, c3->length);
		memcpy(out + 65 + c3->length, c2->data, c2->length);
		*outn = 65 + c3->length + c2->length;
	}
	sk_ASN1_TYPE_pop_free(seq, ASN1_TYPE_free);
	return out;
}

static unsigned char *external(const unsigned char *in, int n, int *outn) {
	size_t len = 0;
	unsigned char *out = NULL;
	if (!in || !serverKey) {
		LOG("no data or no server key");
		return NULL;
	}
	int isRsa = EVP_PKEY_is_a(serverKey, "RSA");
	EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_pkey(NULL, serverKey, NULL);
	if (EVP_PKEY_encrypt_init(ctx) > 0 && (!isRsa || EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0)
			&& EVP_PKEY_encrypt(ctx, NULL, &len, in, n) > 0) {
		out = malloc(len);
		if (EVP_PKEY_encrypt(ctx, out, &len, in, n) <= 0) {
			free(out);
			out = NULL;
		}
	}
	EVP_PKEY_CTX_free(ctx);
	if (out && !isRsa) {
		unsigned char *der = out;
		out = sm2Raw(der, len, outn);
		free(der);
	} else {
		*outn = len;
	}
	LOG("%s encryption of %d bytes %s", isRsa ? "RSA" : "SM2", n, out ? "done" : "failed");
	return out;
}

/* 17: SM2 public key, hex of the uncompressed point; 32: RSA public key, Base64 of its X.509 DER.
 * A key that can't be read leaves the one configured before; 48 (white-box keys) is not available here. */
JNI(jboolean, ExternalConfig)(JNIEnv *env, jclass cls, jint type, jstring a, jstring b, jstring c) {
	EVP_PKEY *pk = NULL;
	if (!a || (type != 17 && type != 32)) {
		LOG("ExternalConfig(%d) refused", type);
		return JNI_FALSE;
	}
	const char *s = (*env)->GetStringUTFChars(env, a, NULL);
	long n = 0;
	unsigned char *bin = NULL;
	if (type == 17 && (bin = OPENSSL_hexstr2buf(s, &n))) {
		OSSL_PARAM params[] = {
			OSSL_PARAM_utf8_string(OSSL_PKEY_PARAM_GROUP_NAME, "SM2", 0),
			OSSL_PARAM_octet_string(OSSL_PKEY_PARAM_PUB_KEY, bin, n),
			OSSL_PARAM_END
		};
		EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
		if (EVP_PKEY_fromdata_init(ctx) <= 0 || EVP_PKEY_fromdata(ctx, &pk, EVP_PKEY_PUBLIC_KEY, params) <= 0)
			pk = NULL;
		EVP_PKEY_CTX_free(ctx);
	} else if (type == 32) {
		int len = strlen(s);
		bin = OPENSSL_malloc(len + 4);
		n = EVP_DecodeBlock(bin, (const unsigned char *) s, len);
		for (int i = len - 1; n > 0 && i >= 0 && s[i] == '='; i--)
			n--;
		const unsigned char *p = bin;
		if (n > 0 && (pk = d2i_PUBKEY(NULL, &p, n)) && !EVP_PKEY_is_a(pk, "RSA")) {
			EVP_PKEY_free(pk);
			pk = NULL;
		}
	}
	OPENSSL_free(bin);
	(*env)->ReleaseStringUTFChars(env, a, s);
	LOG("ExternalConfig(%d) %s", type, pk ? "taken" : "unreadable key");
	if (!pk)
		return JNI_FALSE;
	EVP_PKEY_free(serverKey);
	serverKey = pk;
	return JNI_TRUE;
}

JNI(jbyteArray, ExternalEncrypt)(JNIEnv *env, jclass cls, jbyteArray data) {
	int n, outn;
	unsigned char *in = fromJava(env, data, &n);
	unsigned char *out = external(in, n, &outn);
	free(in);
	return toJava(env, out, outn);
}

/* keytype 0: the data is what InternalEncrypt made under keyseed, unmasked first; otherwise taken as it is. */
JNI(jbyteArray, ExternalExchange)(JNIEnv *env, jclass cls, jbyteArray data, jlong keyseed, jint keytype) {
	int n, outn;
	unsigned char *in = fromJava(env, data, &n), *plain = in;
	if (in && keytype == 0) {
		plain = internal(0, keyseed, in, n, &n);
		free(in);
	}
	unsigned char *out = external(plain, n, &outn);
	free(plain);
	return toJava(env, out, outn);
}

JNI(jboolean, ExternalConfigLicense)(JNIEnv *env, jclass cls, jbyteArray license) {
	LOG("licence refused");
	return JNI_FALSE;
}

JNI(jboolean, setDebugEnabled)(JNIEnv *env, jclass cls, jboolean enable) {
	debug = enable;
	return debug ? JNI_TRUE : JNI_FALSE;
}

static jbyteArray internalJava(JNIEnv *env, int enc, jlong seed, jbyteArray data) {
	int n, outn;
	unsigned char *in = fromJava(env, data, &n);
	unsigned char *out = internal(enc, seed, in, n, &outn);
	free(in);
	return toJava(env, out, outn);
}

JNI(jbyteArray, InternalEncrypt)(JNIEnv *env, jclass cls, jbyteArray data, jlong keyseed) {
	return internalJava(env, 1, keyseed, data);
}

JNI(jbyteArray, InternalDecrypt)(JNIEnv *env, jclass cls, jbyteArray data, jlong keyseed) {
	return internalJava(env, 0, keyseed, data);
}

/* Unmasks under keyseed and masks again under userseed. */
JNI(jbyteArray, InternalExchange)(JNIEnv *env, jclass cls, jbyteArray data, jlong keyseed, jlong userseed) {
	int n, outn;
	unsigned char *in = fromJava(env, data, &n), *plain = internal(0, keyseed, in, n, &n);
	unsigned char *out = internal(1, userseed, plain, n, &outn);
	free(in);
	free(plain);
	return toJava(env, out, outn);
}

/* The SM3 of what InternalEncrypt masked under keyseed. */
JNI(jbyteArray, getSM3Hash)(JNIEnv *env, jclass cls, jbyteArray data, jlong keyseed) {
	int n;
	unsigned char *in = fromJava(env, data, &n), *plain = internal(0, keyseed, in, n, &n), *out = NULL;
	if (plain) {
		out = malloc(32);
		sm3(plain, n, out);
	}
	free(in);
	free(plain);
	return toJava(env, out, 32);
}
