/*
 * Extends the Apache HTTP client's SSLSocketFactory so sockets come from a separately held
 * SSLContext. That context is built either from a given trust store or passed in ready-made. Both
 * createSocket overrides delegate to the context's socket factory. The layered variant then runs
 * the parent's hostname verifier on the wrapped socket.
 */
package im.yixin.paysdk.https;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Unsafe SSLSocketFactory
 *
 */
public class UnsafeSSLSocketFactory extends SSLSocketFactory {

    /**
     * This initializer runs before either constructor body, and the second constructor replaces it
     * with the passed context.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public UnsafeSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        // The null key managers mean no client certificate is offered, and the null SecureRandom
        // selects default randomness.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    public UnsafeSSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        // The parent gets no trust store, and the passed context decides trust for the sockets
        // created here.
        super((KeyStore) null);
        sslContext = context;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket s = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (s instanceof SSLSocket) {
            // The verifier throws an IOException on a host mismatch, so a mismatched socket is
            // never returned.
            getHostnameVerifier().verify(host, (SSLSocket) s);
        }
        return s;
    }

}
