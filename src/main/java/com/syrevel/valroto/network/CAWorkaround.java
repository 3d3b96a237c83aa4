/*
 * Creates an SSL socket factory whose trust decisions rest on one X.509 certificate read from a
 * raw resource. The constructor loads that certificate into a fresh in-memory key store, then
 * builds a TLS context from that store, so both steps run once per instance and the getter hands
 * out the result.
 */
package com.syrevel.valroto.network;

import android.content.Context;
import android.util.Log;

import com.syrevel.valroto.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds an SSL context that trusts the certificate bundled in the raw resources.
 */
public class CAWorkaround {

    private KeyStore mKeyStore;
    private SSLContext mSSLContext;
    private Context mContext;

    public CAWorkaround(Context context) {
        mContext = context;

        // Must run before getSslContext, which needs the store; mKeyStore is still null here, so
        // getTrustStore does the load.
        mKeyStore = getTrustStore(context);

        mSSLContext = getSslContext(mKeyStore);

    }

    public SSLSocketFactory getCertsSSLSocketFactory() {
        return mSSLContext.getSocketFactory();


    }

    public KeyStore getTrustStore(Context context) {
        if (mKeyStore == null) {
            try {
                // The certificate is parsed with the BC provider; any failure here or below is
                // printed and the method returns whatever mKeyStore holds, which may still be
                // null.
                CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
                InputStream certificateStream =
                        context.getResources().openRawResource(R.raw.certification);

                Certificate ca = null;
                try {
                    ca = cf.generateCertificate(certificateStream);
                    if (ca != null) {
                        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                    } else {
                        Log.e(CAWorkaround.class.getSimpleName(),
                                "Our certificate is null for " + convertStreamToString(certificateStream));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    certificateStream.close();
                }

                mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store, which then holds only the bundled
                // certificate, filed under its subject X.500 name.
                mKeyStore.load(null);
                String alias = ((X509Certificate) ca).getSubjectX500Principal().getName();
                mKeyStore.setCertificateEntry(alias, ca);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mKeyStore;
    }

    /**
     * Joins the remaining lines, each preceded by a newline, so lines a and b give "\na\nb"; every
     * line is also logged and the stream is closed afterwards.
     */
    String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String text = "";
        try {

            String line = null;
            while ((line = reader.readLine()) != null) {
                Log.d("TEXT", line);
                text = text.concat("\n").concat(line);
            }
            is.close();
            reader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return text;


    }


    /**
     * Uses the default trust manager algorithm on keyStore, no key managers and the default random
     * source; returns null if any step throws.
     */
    public static SSLContext getSslContext(KeyStore keyStore) {
        try {

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            return sslContext;


        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;

    }


}
