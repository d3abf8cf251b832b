/*
 * Performs a blocking HTTP GET with Apache HttpClient and returns the response body as a string,
 * throwing for non-2xx statuses. getInstance lazily creates one shared loader. Each load builds
 * fresh clients in requestTrustAll and buffers the response, and the connection manager is shut
 * down before the body is read.
 */
package im.yixin.paysdk.https;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 一个https协议的加载器
 */
public class UnsafeHttpsLoader {

    private static final String TAG = "UnsafeHttpsLoader";
    private static UnsafeHttpsLoader instance;

    public static UnsafeHttpsLoader getInstance() {
        // The fast path skips locking once the instance exists; the synchronized block re-checks,
        // so concurrent first calls create only one instance.
        if (instance != null) {
            return instance;
        }
        synchronized (UnsafeHttpsLoader.class) {
            if (instance == null) {
                instance = new UnsafeHttpsLoader();
            }
        }
        return instance;
    }

    private HttpResponse requestTrustAll(String url)
            throws IOException, NoSuchAlgorithmException, KeyManagementException, URISyntaxException, KeyStoreException, UnrecoverableKeyException {
        HttpClient httpClient1 = new DefaultHttpClient();
        SSLSocketFactory ssf;

        SSLSocketFactory  sf = SSLSocketFactory.getSocketFactory();

        ssf = sf;

        ClientConnectionManager pccm = httpClient1.getConnectionManager();
        SchemeRegistry schRegistry = pccm.getSchemeRegistry();
        // Registers "https" on port 443 with the library's default SSLSocketFactory on the first
        // client's connection manager.
        schRegistry.register(new Scheme("https", ssf, 443));
        // The second client shares that connection manager and the first client's params, so it
        // sees the registered scheme.
        HttpClient httpClient2 = new DefaultHttpClient(pccm, httpClient1.getParams());

        try {
            HttpUriRequest request = new HttpGet(new URI(url));
            HttpResponse resp = httpClient2.execute(request);
            if (resp.getEntity() != null) {
                // Buffering copies the body into memory so it can still be read after the finally
                // block shuts the connection manager down.
                resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
            }

            return resp;
        } finally {
            // Runs on both success and failure; no connections are reused across calls.
            pccm.shutdown();
        }
    }

    public String load(String url) throws Exception {
        try {
            HttpResponse resp = UnsafeHttpsLoader.getInstance().requestTrustAll(url);

            StatusLine statusLine = resp.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Statuses from 200 to 299 inclusive are accepted. Anything else throws with the
            // status line and entity in the message.
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("statusLine : " + statusLine + ", entity:" + resp.getEntity().toString());

            }
            return EntityUtils.toString(resp.getEntity());
        } catch (Exception ex) {
            // Logs the url with the error and rethrows the same exception, so callers such as
            // PayUtils.httpGet still see the failure.
            Log.e(TAG, "Http getEntity error:" + url, ex);
            throw ex;
        }
    }
}
