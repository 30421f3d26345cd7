/*
 * Implements the request methods with OkHttp as one process-wide instance. Each call builds a URL
 * from host, the locale field as scheme, the code field as port and the path split into segments.
 * The body is either gzipped into the request body or URL-encoded into a single body query
 * parameter, and the call is enqueued asynchronously. send() must run first because it creates the
 * client both paths use; a 200 response goes to onSuccess as UTF-8 text, and anything else, I/O
 * failure included, goes to onFailure.
 */
package com.ws.api;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Deprecated
public class HttpRequest extends ApiRequest {
    private static final String TAG = "d";
    private static final HttpRequest INSTANCE = new HttpRequest();
    private OkHttpClient client;

    private HttpRequest() {
    }

    public static HttpRequest getInstance() {
        return INSTANCE;
    }

    private static OkHttpClient createClient() {
        OkHttpClient client;
        try {
            client = new OkHttpClient();
        } catch (Exception error) {
            throw new RuntimeException(error);
        }
        return client;
    }

    @Override
    public void send() {
        // Each call replaces the client with a new one; before the first call client is null and
        // requests throw NullPointerException.
        client = createClient();
    }

    @Override
    protected void requestWithBody(String method, String path,
                                   String body,
                                   final Callback callback) {
        HttpUrl.Builder url = new HttpUrl.Builder();
        // The locale field becomes the URL scheme and code the port, so they need values such as
        // https and 443 for build() to succeed.
        url.host(host).scheme(locale).port(code);
        // Each part is added as its own encoded segment, so a slash inside a value such as a user
        // id splits it.
        for (String u : path.split("/")) {
            url.addPathSegment(u);
        }
        ByteArrayOutputStream out = null;
        try {
            // The JSON text is UTF-8 encoded and gzipped in memory, matching the Content-Encoding
            // header set below.
            byte[] rawBody = body.getBytes("UTF-8");
            out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(rawBody);
            gzip.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), out.toByteArray());
        Request request = new Request.Builder().url(url.build())
                .method(method, requestBody)
                .header("Content-Encoding", "gzip")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Language", Locale.getDefault().toString()).build();
        // enqueue returns at once; OkHttp runs these callbacks on its own worker thread, not the
        // caller's.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure();
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call,
                                   Response response) throws IOException {
                // Only 200 counts as success, so another 2xx such as 204 goes to onFailure.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    final ResponseBody responseBody = response.body();
                    String result = responseBody != null ? new String(responseBody.bytes(),
                            Charset.forName("UTF-8")) : null;
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    protected void requestWithQuery(String method, String path,
                                    String body, final Callback callback) {
        HttpUrl.Builder url = new HttpUrl.Builder();
        url.host(host);
        url.scheme(locale);
        url.port(code);
        for (String u : path.split("/")) {
            url.addPathSegment(u);
        }
        Log.d("test", "body sent");
        // The body goes into one query parameter named body, encoded by URLEncoder with the
        // platform default charset and then added as already encoded.
        url.addEncodedQueryParameter("body", URLEncoder.encode(body));
        Request.Builder httpBuilder =
                new Request.Builder().url(url.build())
                        .addHeader("Accept-Language", Locale.getDefault().toString()).
                        addHeader("content-type", "application/json");

        Request built = null;
        // The method is matched ignoring case; GET and DEL are mapped, and callers in ApiRequest
        // pass GET.
        if (method.equalsIgnoreCase("GET")) {
            httpBuilder = httpBuilder.get();
            built = httpBuilder.build();
        } else if (method.equalsIgnoreCase("DEL")) {
            httpBuilder = httpBuilder.delete();
            built = httpBuilder.build();
        }
        if (built != null) {
            Log.d(TAG, "commonRequestBodyInUrl, headers: " + built.headers());
        }
        client.newCall(built).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure();
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call,
                                   Response response) throws IOException {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    final ResponseBody responseBody = response.body();
                    String result = responseBody != null ? new String(responseBody.bytes(),
                            Charset.forName("UTF-8")) : null;
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
