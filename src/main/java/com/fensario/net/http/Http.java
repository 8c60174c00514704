/*
 * Opens HttpURLConnection objects with the shared timeouts and the given request headers, and
 * reads a response stream into a UTF-8 string.
 */
package com.fensario.net.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Http {

    /**
     * Twenty seconds, used both to connect and to wait for each read.
     */
    public static final int TIMEOUT = 20 * 1000;

    /**
     * 打开到url的连接（经由系统代理设置http.proxyHost/http.proxyPort），headers可为null
     */
    public static HttpURLConnection prepareHttpConnection(String url, Map<String, String> headers, Context context)
            throws IOException {
        // openConnection doesn't connect yet, so the caller can still set the method and write a
        // body.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * 按UTF-8读出整个流
     */
    public static String getString(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int len;
        // Reads 4096-byte chunks until read returns -1. The stream is left open for the caller to
        // close.
        while ((len = is.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        // Decoding runs once all bytes are in, so a multibyte character split across two chunks
        // still decodes correctly.
        return bos.toString("UTF-8");
    }
}
