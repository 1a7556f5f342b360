package com.mh.remo;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;

/**
 * An SSLSocketFactory that accepts any server certificate (loginThread pairs it with
 * ALLOW_ALL_HOSTNAME_VERIFIER).
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(TLS, null, null, truststore, null, new TrustStrategy() {
			public boolean isTrusted(X509Certificate[] chain, String authType) {
				return true;
			}
		}, BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
}
