/*
 * Installs a TLS context with its own trust manager on an OkHttp builder, plus a hostname check,
 * so the client accepts the engine's certificate on 127.0.0.1. The trust manager rejects every
 * client certificate. It accepts a server chain whose first certificate is within its validity
 * dates and lists no accepted issuers. A GeneralSecurityException raised while setting up the TLS
 * context passes to the caller.
 */
package tech.belnevex.core.utils;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import madp.okhttp3.OkHttpClient;

/**
 * Lets an OkHttp client talk https to the local engine on 127.0.0.1, whose certificate is
 * self-signed.
 */
public class SslConfigurer {
    private static final String LOCAL_HOST = "127.0.0.1";

    public static void configure(OkHttpClient.Builder builder) throws GeneralSecurityException {
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("client certificates are not accepted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // An absent or empty chain fails before the code indexes into it.
                if (chain == null || chain.length == 0) {
                    throw new CertificateException("no server certificate");
                }
                chain[0].checkValidity();
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        // The certificate is trusted without an issuer, so only the local host may present it.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Exact string match: a name such as localhost does not pass, even though it
                // resolves to this host.
                return LOCAL_HOST.equals(hostname);
            }
        });
    }
}
