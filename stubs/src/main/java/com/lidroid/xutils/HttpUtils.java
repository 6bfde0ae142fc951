/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.HttpUtils (the library is not served here).
 * send() really sends the request with java.net.HttpURLConnection on a background thread:
 * the RequestParams' headers, query-string parameters (appended to the query already in the URL)
 * and body parameters (application/x-www-form-urlencoded, UTF-8). A GET cannot carry a body over
 * HttpURLConnection, so a GET's body parameters go into its query string. Redirects are followed.
 * The callback runs on the main thread: onSuccess with the body as a UTF-8 String for a status
 * below 300, else onFailure. GET answers are never cached: configCurrentHttpCacheExpiry is
 * accepted and has no effect (nothing in the app depends on the cache).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each request runs on a shared pool of three daemon threads, and its outcome is posted to the
 * main thread as a single onSuccess or onFailure. Unlike xUtils, whose HttpHandler can cancel the
 * request it belongs to, send and download here return a fresh empty HttpHandler that has no link
 * to the running request, so a request cannot be cancelled once it has started.
 */
public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
                                   final RequestParams params, final RequestCallBack<T> callBack) {
        run(method, url, params, null, callBack);
        return new HttpHandler<T>();
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        run(HttpRequest.HttpMethod.GET, url, null, new File(target), callback);
        return new HttpHandler<File>();
    }

    private static <T> void run(final HttpRequest.HttpMethod method, final String url,
                                final RequestParams params, final File target,
                                final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = execute(method, url, params, target);
                } catch (HttpException e) {
                    post(main, callBack, null, e);
                    return;
                } catch (Exception e) {
                    post(main, callBack, null, new HttpException(e));
                    return;
                }
                post(main, callBack, result, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void post(Handler main, final RequestCallBack<T> callBack,
                                 final Object result, final HttpException error) {
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                } else {
                    callBack.onFailure(error, error.getMessage());
                }
            }
        });
    }

    private static Object execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                                  File target) throws IOException, HttpException {
        List<String[]> query = new ArrayList<String[]>();
        List<String[]> body = new ArrayList<String[]>();
        if (params != null) {
            query.addAll(params.getQueryStringParams());
            if (method == HttpRequest.HttpMethod.GET) {
                query.addAll(params.getBodyParams());
            } else {
                body.addAll(params.getBodyParams());
            }
        }
        String fullUrl = url;
        if (!query.isEmpty()) {
            fullUrl += (url.indexOf('?') < 0 ? "?" : "&") + encode(query);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (params != null) {
                for (String[] h : params.getHeaders()) {
                    conn.addRequestProperty(h[0], h[1] == null ? "" : h[1]);
                }
            }
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] bytes = encode(body).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                if (target != null) {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                    return target;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8"));
            if (p[1] != null) {
                sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
