/*
 * An X509TrustManager that forwards every certificate check to the platform's default X.509 trust
 * manager. installTrustAll replaces the process-wide HttpsURLConnection hostname verifier and
 * socket factory. The new verifier delegates to the one captured at class load, and the socket
 * factory comes from a TLS context built around a shared instance of this class. Certificate and
 * hostname decisions therefore still come from platform defaults. Both request classes call
 * installTrustAll in their constructors, so the defaults are reset whenever a request is built.
 */
package com.ralbetec.ads.advertiser.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    /**
     * Created on the first install and reused by every later one.
     */
    private static TrustManager[] trustManagers;
    /**
     * Returned by getAcceptedIssuers when the platform trust manager cannot be found.
     */
    private static final X509Certificate[] NO_CERTIFICATES = {};
    // Hostname verifier in place before one is installed here
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each check looks up the platform manager again. A lookup failure surfaces as a
        // CertificateException, which rejects the chain.
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    private static boolean isTrusted() {
        return true;
    }

    private static boolean isHostnameTrusted() {
        return true;
    }

    @Override
	public final X509Certificate[] getAcceptedIssuers() {
        try {
            // Lookup failure gives an empty issuer list instead of an exception.
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return NO_CERTIFICATES;
        }
    }

    // Looks up the system's default X.509 trust manager
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the system's default CA store. The first
            // X509TrustManager found is used, and if there is none an exception is thrown.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    public static void installTrustAll() {
    	// The wrapper calls the verifier captured at class load, so repeated installs do not wrap
    	// each other's verifiers.
    	HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
			}
		});
		SSLContext sc = null;

		// A new SSLContext is built on each call, but the trust manager array is shared.
		if (trustManagers == null) {
			trustManagers = new TrustManager[]{new TrustAllManager()};
        }
		
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

        // This changes the default for every HttpsURLConnection the process opens afterwards, not
        // only this SDK's.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
