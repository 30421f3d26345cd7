/*
 * Checks that a path names an existing file, posts it as the multipart form part "file" to
 * SysConfig.crashUploadUrl over plain HTTP through one shared OkHttp client, and reports the
 * outcome to a ResponseListener on an OkHttp worker thread. A failed call and an unreadable reply
 * both arrive as an HttpResponse with status 0, which that class turns into
 * ErrorCodes.ERROR_DEFAULT.
 */
package com.ws.utils.upload;

import com.ws.up.config.SysConfig;
import com.ws.utils.http.HttpRequest;
import com.ws.utils.http.HttpResponse;
import com.ws.utils.http.ResponseListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Uploads a report file as a multipart "file" part to the crash upload address. */
public class FileUploader {
    private static final OkHttpClient client = new OkHttpClient();

    public void upload(String filePath, final ResponseListener listener) throws FileNotFoundException {
        File file = filePath != null ? new File(filePath) : null;
        // A null path, a directory or a missing file is refused before any request is built; the
        // exception message is the path text, or "null" for a null path.
        if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(filePath));
        final String url = "http://" + SysConfig.crashUploadUrl;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // Only gives the HttpResponse a request to point at; the call itself is built from url and
        // body below, so these empty headers are not sent.
        final HttpRequest request = new HttpRequest(com.ws.utils.http.HttpMethod.POST, url, null);
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.onResponse(new HttpResponse(request, 0, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                // try-with-resources closes the reply body and frees the connection; a read
                // failure is reported like a network failure, with status 0, and the return stops
                // the listener from hearing twice.
                try (ResponseBody rb = response.body()) {
                    text = rb != null ? rb.string() : null;
                } catch (IOException e) {
                    if (listener != null) listener.onResponse(new HttpResponse(request, 0, null));
                    return;
                }
                // For example, a 200 with a JSON object succeeds, and a 500 gives errorCode 500.
                if (listener != null) listener.onResponse(new HttpResponse(request, response.code(), text));
            }
        });
    }
}
