// Host stand-in for the weather service that WeatherApi.fetchWeather asks (GET /wtr-v3/weather/all?latitude=..&longitude=..).
// One loopback HTTP server that works the current reading out of the location it is sent: the temperature falls
// from 30 degrees at the equator by half a degree per degree of latitude, the humidity is a plain function of the
// longitude (40 to 80 percent), and the sky follows the temperature (clear from 20, partly cloudy from 10, cloudy
// below). A request without a location gets errCode 400.
// Run: java stubs.WeatherServer [port]   (default 18082).
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {
    private HttpServer server;

    public WeatherServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wtr-v3/weather/all", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer = new JsonObject();
        try {
            double lat = Double.parseDouble(q.get("latitude"));
            double lon = Double.parseDouble(q.get("longitude"));
            double temp = Math.round((30 - Math.abs(lat) / 2) * 10) / 10.0;
            long humidity = Math.round(40 + 40 * Math.abs(Math.sin(Math.toRadians(lon))));
            JsonObject current = new JsonObject();
            current.add("temperature", reading(String.valueOf(temp), "\u2103"));
            current.add("humidity", reading(String.valueOf(humidity), "%"));
            current.addProperty("weather", String.valueOf(temp >= 20 ? 0 : temp >= 10 ? 1 : 2));
            answer.add("current", current);
        } catch (RuntimeException noLocation) {
            answer.addProperty("errCode", 400);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject reading(String value, String unit) {
        JsonObject r = new JsonObject();
        r.addProperty("value", value);
        r.addProperty("unit", unit);
        return r;
    }

    public static void main(String[] args) throws IOException {
        new WeatherServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18082);
    }
}
