/*
 * Runs a local HTTP server whose status path answers Pending on the first request and Completed
 * afterwards, then has ResponseLinkHandler follow a ResponseLink to it. It checks that exactly one
 * reply reaches the callback, with status 200, the Completed body and request id 42. Config is set
 * to the cloud channel with no minimum wait and a retry interval of 10, so polling repeats
 * quickly.
 */
package com.calterex.internal.mesh.client.impl;

import android.app.Application;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/** A 202's ResponseLink is polled while the reply is Pending; the final reply keeps the first request id. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ResponseLinkHandlerTest {

    @Test
    public void pendingLinkIsPolledUntilCompleted() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/csrmesh/cnc/status/9", ex -> {
            // The first poll counts 1 and answers Pending; the second counts 2 and answers
            // Completed with an empty state list.
            byte[] body = (polls.incrementAndGet() < 2 ? "{\"status\":\"Pending\"}"
                    : "{\"status\":\"Completed\",\"state\":[]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Config.setChannel(Config.Channel.CHANNEL_CLOUD);
            Config.setMinWaitingTimeAckResponse(0);
            Config.setRetryInterval(10);
            ResponseLink link = new ResponseLink();
            link.setStatusUrl("/csrmesh/cnc/status/9");
            List<ApiInvoker.ApiResponse> replies = new CopyOnWriteArrayList<>();

            // The base URL plus the link's status path gives the polled address; 42 is the request
            // id the final reply must keep.
            ResponseLinkHandler.getInstance().responseWithApiClient(ApiInvoker.getInstance(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/csrmesh/cnc", "application/json",
                    new HashMap<String, String>(), false, link, 42, replies::add);
            // The reply arrives asynchronously, so the main looper is idled every 20 ms for up to
            // 250 rounds, about five seconds, until a reply lands.
            for (int i = 0; i < 250 && replies.isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            assertEquals(1, replies.size());
            assertEquals(200, (int) replies.get(0).status);
            assertEquals(42, (int) replies.get(0).requestID);
            assertTrue(replies.get(0).response.contains("Completed"));
            // Two server hits show that one Pending answer was polled past and that polling
            // stopped at Completed.
            assertEquals(2, polls.get());
        } finally {
            server.stop(0);
        }
    }
}
