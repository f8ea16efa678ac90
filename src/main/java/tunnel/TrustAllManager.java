/*
 * Both check methods return without throwing, whatever chain or auth type they get, and
 * getAcceptedIssuers returns null instead of an issuer list.
 */
package tunnel;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/* Accepts every certificate without validating it. */
public final class TrustAllManager implements X509TrustManager {
    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
