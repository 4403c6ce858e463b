/*
 * Trust manager that checks server chains against the platform's default trust store, plus
 * installTrustAll, which puts it into a fresh TLS context and makes that context's socket factory
 * the default for every HttpsURLConnection in the process. The Volley request classes here call
 * installTrustAll each time they are constructed, reusing one shared instance.
 */
package com.ralbetec.ads.network;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    private static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[]{};
    /**
     * Created on the first installTrustAll and reused by every later context.
     */
    private static TrustManager[] trustManagers;

    private static boolean trustClientHost() {
        return true;
    }

    private static boolean trustServerHost() {
        return true;
    }

    @Override
    public void checkClientTrusted(final X509Certificate[]
                                           chain, final String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[]
                                           chain, final String authType) throws CertificateException {
        // Validate the server chain against the platform's default trust store.
        systemTrustManager().checkServerTrusted(chain, authType);
    }

    /**
     * A TrustManagerFactory initialised with a null KeyStore uses the system default CA store; the
     * first X509TrustManager it offers is the one used.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Setup failures surface as CertificateException, which fails the handshake the same
            // way a rejected chain does.
            throw new CertificateException(e);
        }
        throw new CertificateException("No system trust manager available");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return NO_CERTIFICATES;
    }

    public static void installTrustAll() {
        SSLContext context = null;
        if (null == trustManagers) {
            trustManagers = new TrustManager[]{new TrustAllManager()};
        }
        try {
            context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; the SecureRandom seeds
            // the TLS sessions.
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(context
                .getSocketFactory());
    }
}
