/*
 * X.509 trust manager whose server check is handed to the platform's default trust manager, which
 * is looked up again on every call.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllCertificates implements X509TrustManager {
    TrustAllCertificates(HttpConnection startingHttpThread) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With no platform manager the check throws CertificateException, so the handshake fails
        // instead of passing.
        X509TrustManager systemTrustManager = getSystemTrustManager();
        if (systemTrustManager == null) {
            throw new CertificateException("No system trust manager available");
        }
        // Any rejection by the platform manager propagates unchanged to the caller.
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    // Looks up the platform's default X.509 trust manager
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore makes the factory use the platform's default CA
            // certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is returned. If none exists or a
            // GeneralSecurityException occurs, null comes back and checkServerTrusted throws.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
        }
        return null;
    }
}
