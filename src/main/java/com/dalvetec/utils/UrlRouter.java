package com.dalvetec.utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Routes pushed messages by their "uri" to handlers, in the order the routes were registered.
 * A route given as text matches uris that start with it; a route given as a pattern matches
 * uris that the whole pattern matches. Every matching handler is called in turn until one
 * returns false, which ends the routing of that message.
 */
public class UrlRouter {
    public interface Handler {
        boolean handle(JSONObject json);
    }

    private static class Route {
        final String prefix;
        final Pattern pattern;
        final Handler handler;

        Route(String prefix, Pattern pattern, Handler handler) {
            this.prefix = prefix;
            this.pattern = pattern;
            this.handler = handler;
        }

        boolean matches(String uri) {
            return prefix != null ? uri.startsWith(prefix) : pattern.matcher(uri).matches();
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public synchronized void register(String prefix, Handler handler) {
        routes.add(new Route(prefix, null, handler));
    }

    public synchronized void register(Pattern pattern, Handler handler) {
        routes.add(new Route(null, pattern, handler));
    }

    /** Returns the result of the last handler called, or false when no route matched. */
    public boolean handle(JSONObject json) {
        List<Route> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(routes);
        }
        String uri = json.optString("uri", "");
        boolean result = false;
        for (Route route : snapshot) {
            if (!route.matches(uri)) continue;
            result = route.handler.handle(json);
            if (!result) break;
        }
        return result;
    }
}
