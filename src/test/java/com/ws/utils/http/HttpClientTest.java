/*
 * Checks how HttpClient builds okhttp requests and how HttpResponse judges replies. A GET carries
 * the JSON "body" member as a query parameter with no request body, and a PUT sends the JSON as
 * its body. A reply succeeds only with status 200 and JSON text. A connection dropped partway
 * through the body must still reach the listener.
 */
package com.ws.utils.http;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HttpClientTest {

    @Test
    public void getCarriesJsonBodyAsQueryParameter() throws Exception {
        JSONObject body = new JSONObject().put("body", new JSONObject().put("accessToken", "t1"));
        // build only creates the okhttp Request, so port 1 is never contacted.
        Request r = HttpClient.build(new HttpRequest(HttpMethod.GET, "http://127.0.0.1:1/a", HttpRequest.defaultHeaders(), body));
        assertEquals("GET", r.method());
        // The inner object is serialized compactly into the query value.
        assertEquals("{\"accessToken\":\"t1\"}", r.url().queryParameter("body"));
        assertNull(r.body());
    }

    @Test
    public void putSendsJsonBody() throws Exception {
        JSONObject body = new JSONObject().put("name", "x");
        Request r = HttpClient.build(new HttpRequest(HttpMethod.PUT, "http://127.0.0.1:1/a", HttpRequest.defaultHeaders(), body));
        Buffer buf = new Buffer();
        r.body().writeTo(buf);
        assertEquals("PUT", r.method());
        assertEquals("{\"name\":\"x\"}", buf.readUtf8());
    }

    @Test
    public void replyIsSuccessOnlyFor200WithJson() {
        // The cases: 200 with JSON succeeds, 200 with HTML gives ERROR_DEFAULT, 404 keeps 404 as
        // its error code, and status 0 with no text gives ERROR_DEFAULT.
        HttpResponse ok = new HttpResponse(null, 200, "{\"rspCode\":0}");
        assertTrue(ok.isSuccess());
        assertEquals(0, ok.json.optInt("rspCode", -1));

        HttpResponse notJson = new HttpResponse(null, 200, "<html>");
        assertFalse(notJson.isSuccess());
        assertEquals(ErrorCodes.ERROR_DEFAULT, notJson.errorCode);

        HttpResponse status = new HttpResponse(null, 404, "{}");
        assertFalse(status.isSuccess());
        assertEquals(404, status.errorCode);

        HttpResponse noReply = new HttpResponse(null, 0, null);
        assertEquals(ErrorCodes.ERROR_DEFAULT, noReply.errorCode);
    }

    @Test
    public void dropDuringBodyStillCallsListener() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    // The header promises 100 bytes, but only one is written before the socket
                    // closes, so reading the body fails.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            CountDownLatch called = new CountDownLatch(1);
            HttpClient.getInstance().send(new HttpRequest(HttpMethod.GET, "http://127.0.0.1:" + server.getLocalPort() + "/a",
                    HttpRequest.defaultHeaders()), r -> called.countDown());
            assertTrue(called.await(10, TimeUnit.SECONDS));
        }
    }
}
