/*
 * Runs one cloud HTTP request on an AsyncTask worker thread and returns the outcome as an
 * ApiInvoker.ApiResponse tagged with the caller's request id. The body is turned into bytes by its
 * type and sent through CSRHttpClient. The reply text is filed as response or errResponse by
 * status. An exception inside the request, such as a bad URL or an I/O error, becomes status 500,
 * so the callback gets a response instead of the exception.
 */
package com.calterex.internal.mesh.client.impl;

import android.os.AsyncTask;

import com.calterex.internal.mesh.client.api.model.CreateFileRequest;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one HTTP request of the cloud client off the main thread and hands the reply to the
 * callback on the main thread. execute() takes: base path, full url, method, content type,
 * header map, body object, ApiInvoker.ApiResponseCallback, request id.
 */
public class HttpAsyncTask extends AsyncTask<Object, Void, ApiInvoker.ApiResponse> {

    /**
     * Set on the worker thread in doInBackground and read in onPostExecute on the main thread.
     */
    private ApiInvoker.ApiResponseCallback callback;

    @Override
    @SuppressWarnings("unchecked")
    protected ApiInvoker.ApiResponse doInBackground(Object... params) {
        String url = (String) params[1];
        String method = (String) params[2];
        String contentType = (String) params[3];
        Map<String, String> headers = (Map<String, String>) params[4];
        Object body = params[5];
        callback = (ApiInvoker.ApiResponseCallback) params[6];

        ApiInvoker.ApiResponse resp = new ApiInvoker.ApiResponse();
        resp.requestID = (Integer) params[7];
        try {
            byte[] requestBody = null;
            if (body instanceof CreateFileRequest) {
                ByteArrayInputStream in = ((CreateFileRequest) body).getContent();
                // For a ByteArrayInputStream, available() is the count of unread bytes, so one
                // read takes all the remaining content.
                requestBody = new byte[in.available()];
                in.read(requestBody, 0, requestBody.length);
            } else if (body instanceof String) {
                requestBody = ((String) body).getBytes(StandardCharsets.UTF_8);
            } else if (body != null) {
                // Any other object goes out as JSON text from ApiInvoker.serialize, encoded as
                // UTF-8.
                requestBody = ApiInvoker.serialize(body).getBytes(StandardCharsets.UTF_8);
            }

            CSRHttpClient client = new CSRHttpClient(new URL(url));
            Object[] result;
            try {
                result = (Object[]) client.execute(method, contentType,
                        requestBody != null ? requestBody.length : -1L, null,
                        headers != null ? new HashMap<>(headers) : null, requestBody);
            } finally {
                // Disconnecting in finally releases the connection even when execute throws.
                client.disconnection();
            }
            resp.status = (Integer) result[0];
            String text = result[2] != null ? new String((byte[]) result[2], StandardCharsets.UTF_8) : null;
            // Only 2xx replies fill response; any other status, such as a 404, puts the body in
            // errResponse.
            if (resp.status >= 200 && resp.status < 300) {
                resp.response = text;
            } else {
                resp.errResponse = text;
            }
        } catch (Exception e) {
            CSRLog.d("HttpAsyncTask", "Request to " + url + " failed: " + e);
            resp.status = 500;
            resp.errResponse = e.getMessage();
        }
        return resp;
    }

    @Override
    protected void onPostExecute(ApiInvoker.ApiResponse resp) {
        if (callback != null) {
            callback.onResponse(resp);
        }
    }
}
