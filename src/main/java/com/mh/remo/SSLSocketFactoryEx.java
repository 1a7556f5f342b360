package com.mh.remo;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that trusts the server certificates of the store given or, when that store
 * is empty (loginThread's), those the platform trusts, as NetThread's factory does.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore.size() == 0 ? null : truststore);
	}
}
