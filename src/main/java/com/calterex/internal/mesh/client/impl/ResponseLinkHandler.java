package com.calterex.internal.mesh.client.impl;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Follows the ResponseLink that the server returns with a 202: the status URL is fetched with a
 * GET, first after Config.getMinWaitingTimeAckResponse() seconds and then every
 * Config.getRetryInterval() ms while the reply is still pending, at most
 * Config.getMaxRetryAttempts() times. Replies are handed to the callback under the request id of
 * the request that returned the link.
 */
public class ResponseLinkHandler {

    private static final ResponseLinkHandler instance = new ResponseLinkHandler();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ResponseLinkHandler");
        t.setDaemon(true);
        return t;
    });

    public static ResponseLinkHandler getInstance() {
        return instance;
    }

    public void responseWithApiClient(final ApiInvoker apiInvoker, final String basePath, final String accept,
                                      final Map<String, String> headerParams, final Boolean multiple,
                                      final ResponseLink responseLink, final Integer requestId,
                                      final ApiInvoker.ApiResponseCallback callback) {
        if (responseLink == null || responseLink.getStatusUrl() == null) {
            ApiInvoker.ApiResponse resp = new ApiInvoker.ApiResponse();
            resp.status = 404;
            resp.requestID = requestId;
            resp.errResponse = "No status url";
            callback.onResponse(resp);
            return;
        }
        schedule(apiInvoker, basePath, accept, headerParams, Boolean.TRUE.equals(multiple),
                responseLink.getStatusUrl(), requestId, callback, 1,
                Config.getMinWaitingTimeAckResponse() * 1000L);
    }

    private void schedule(final ApiInvoker apiInvoker, final String basePath, final String accept,
                          final Map<String, String> headerParams, final boolean multiple, final String statusUrl,
                          final Integer requestId, final ApiInvoker.ApiResponseCallback callback,
                          final int attempt, long delayMs) {
        scheduler.schedule(() -> apiInvoker.invokeAPI("", absoluteUrl(basePath, statusUrl), "GET",
                new HashMap<String, String>(), null,
                headerParams != null ? headerParams : new HashMap<String, String>(), accept,
                resp -> {
                    String nextUrl = statusUrl;
                    boolean pending = resp.status != null && resp.status == 202;
                    if (resp.status != null && resp.status == 200 && resp.response != null) {
                        try {
                            JsonNode node = JsonUtil.getJsonMapper().readTree(resp.response);
                            pending = "Pending".equals(node.path("status").asText());
                            if (node.hasNonNull("status_url")) {
                                nextUrl = node.get("status_url").asText();
                            }
                        } catch (Exception e) {
                            CSRLog.d("ResponseLinkHandler", "Unreadable status reply: " + e.getMessage());
                        }
                    }
                    boolean again = pending && attempt < Config.getMaxRetryAttempts();
                    // A pending reply is passed on only when several replies are expected; the
                    // last one is passed on in any case.
                    if (!pending || multiple || !again) {
                        resp.requestID = requestId;
                        callback.onResponse(resp);
                    }
                    if (again) {
                        schedule(apiInvoker, basePath, accept, headerParams, multiple, nextUrl, requestId,
                                callback, attempt + 1, Config.getRetryInterval());
                    }
                }), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * A status url without scheme and host is taken relative to the host of the base path.
     */
    private static String absoluteUrl(String basePath, String statusUrl) {
        if (statusUrl.contains("://") || basePath == null) {
            return statusUrl;
        }
        int hostStart = basePath.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : basePath.indexOf('/', hostStart + 3);
        String root = pathStart < 0 ? basePath : basePath.substring(0, pathStart);
        return root + (statusUrl.startsWith("/") ? "" : "/") + statusUrl;
    }
}
