/*
 * Turns an HttpRequest into an OkHttp request, sends it asynchronously through one shared client
 * and hands the outcome to the listener as an HttpResponse. build maps the URL, headers, method
 * and JSON body. send enqueues the call and maps every failure to status 0 with no text. deliver
 * keeps listener exceptions away from the calling thread.
 */
package com.ws.utils.http;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends HttpRequests with OkHttp. The listener is called once per request, on an OkHttp
 * thread, with the reply or with a failed HttpResponse.
 */
public class HttpClient {
    /**
     * Body type for methods other than GET and DELETE when no usable content-type header is set.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * A single client serves every send, so its connection pool and dispatcher threads are shared;
     * connects time out after 15 s and reads after 30 s.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void execute(HttpRequest request, ResponseListener listener) {
        send(request, listener);
    }

    public void send(final HttpRequest request, final ResponseListener listener) {
        Request built;
        // A bad URL or other build error is reported to the listener on the caller's thread, with
        // code 0 and no text, instead of being thrown.
        try {
            built = build(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            deliver(listener, new HttpResponse(request, 0, null));
            return;
        }
        client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, new HttpResponse(request, 0, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                // The try-with-resources block closes the body even when reading it fails.
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : null;
                } catch (IOException e) {
                    deliver(listener, new HttpResponse(request, 0, null));
                    return;
                }
                // Error statuses such as 404 also arrive here with their real code; only transport
                // or read failures give 0.
                deliver(listener, new HttpResponse(request, response.code(), text));
            }
        });
    }

    private static void deliver(ResponseListener listener, HttpResponse response) {
        // Listener exceptions are caught and printed so that they do not escape into OkHttp's
        // callback thread.
        if (listener == null) return;
        try {
            listener.onResponse(response);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static Request build(HttpRequest request) {
        HttpUrl url = HttpUrl.parse(request.url);
        if (url == null) throw new IllegalArgumentException("Bad url: " + request.url);
        Request.Builder builder = new Request.Builder();
        String contentType = null;
        // Headers with null values are skipped. For content-type, matched case-insensitively, the
        // last match is kept to choose the body type.
        for (Map.Entry<String, String> h : request.headers.entrySet()) {
            if (h.getValue() == null) continue;
            if (h.getKey().equalsIgnoreCase("content-type")) contentType = h.getValue();
            builder.header(h.getKey(), h.getValue());
        }
        JSONObject body = request.body;
        switch (request.method) {
            case GET:
            case DELETE:
                // For GET and DELETE the body fields become query parameters: {"id":7} appends
                // ?id=7.
                if (body != null) {
                    HttpUrl.Builder ub = url.newBuilder();
                    Iterator<String> keys = body.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        ub.addQueryParameter(key, String.valueOf(body.opt(key)));
                    }
                    url = ub.build();
                }
                builder.url(url);
                if (request.method == HttpMethod.GET) builder.get();
                else builder.delete();
                break;
            default:
                // A content-type that cannot be parsed falls back to JSON, and a missing body is
                // sent as "{}".
                MediaType type = contentType != null ? MediaType.parse(contentType) : JSON;
                RequestBody rb = RequestBody.create(type != null ? type : JSON,
                        body != null ? body.toString() : "{}");
                builder.url(url).method(request.method.name(), rb);
        }
        return builder.build();
    }
}
