/*
 * Part of the ArcGIS Runtime stand-in (not a runtime class): the shared background executor,
 * posting to the main looper, and HTTP GET of service JSON.
 */
package com.esri.arcgisruntime.internal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Rt {
    /** Background work of every loadable and query: three daemon threads. */
    public static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "arcgis-runtime");
        t.setDaemon(true);
        return t;
    });

    private Rt() {
    }

    /** Runs r later on the main thread. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Appends a query parameter string to a url that may already have a query. */
    public static String withQuery(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static byte[] getBytes(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        try {
            int code = c.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            c.disconnect();
        }
    }

    /** GETs a url and parses the answer as JSON; an Esri {"error":...} answer throws IOException. */
    public static JSONObject getJson(String url) throws IOException {
        JSONObject o = JSON.parseObject(new String(getBytes(url), StandardCharsets.UTF_8));
        if (o == null) {
            throw new IOException("empty answer");
        }
        if (o.containsKey("error")) {
            Object e = o.get("error");
            String msg = e instanceof JSONObject && ((JSONObject) e).getString("message") != null
                    ? ((JSONObject) e).getString("message") : String.valueOf(e);
            throw new IOException(msg);
        }
        return o;
    }
}
