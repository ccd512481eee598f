package com.x.video.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTool {

    private static final int TIMEOUT = 15000;

    /**
     * GET; the body as UTF-8 text, or "" on failure.
     */
    public static String getHtml(String url) {
        byte[] body = send_get(url);
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * POST of the JSON text; the response body, or "" on failure.
     */
    public static String sendPost(String url, String body) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            return new String(read(conn), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * GET; the raw body, or null on failure.
     */
    public static byte[] send_get(String url) {
        try {
            return read(open(url));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Percent-encodes spaces and non-ASCII characters as Android's HTTP stack does; the JVM would
     * send them raw.
     */
    private static HttpURLConnection open(String url) throws Exception {
        URL u = new URL(url);
        String encoded = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(),
                u.getQuery(), u.getRef()).toASCIIString();
        HttpURLConnection conn = (HttpURLConnection) new URL(encoded).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
