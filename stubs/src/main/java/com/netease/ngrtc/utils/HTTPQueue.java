package com.netease.ngrtc.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the voice room SDK's request queue: each named queue sends its items one after the
 * other on its own thread (form-encoded body, retried leftRetry times) and hands the answer's body,
 * or "" when none came, to the item's callback.
 */
public class HTTPQueue {
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "HTTPQueue");
        t.setDaemon(true);
        return t;
    });

    public static class QueueItem {
        public int soTimeout;
        public int connectionTimeout;
        public int leftRetry;
        public String method;
        public String url;
        public String keyRSA;
        public String transParam;
        public boolean bSync;
        public HTTPCallback callback;
        private final StringBuilder body = new StringBuilder();

        public void setBody(Map<String, String> pairs) {
            body.setLength(0);
            try {
                for (Map.Entry<String, String> e : pairs.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        worker.execute(() -> {
            String result = "";
            for (int tries = item.leftRetry + 1; tries > 0; tries--) {
                try {
                    result = send(item);
                    break;
                } catch (Exception e) {
                    android.util.Log.w("HTTPQueue", item.url + ": " + e);
                }
            }
            if (item.callback != null) {
                item.callback.processResult(result, item.transParam);
            }
        });
    }

    private static String send(QueueItem item) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(item.url).openConnection();
        c.setConnectTimeout(item.connectionTimeout);
        c.setReadTimeout(item.soTimeout);
        c.setRequestMethod(item.method);
        if ("POST".equals(item.method)) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(item.body.toString().getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
