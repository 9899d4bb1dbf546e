// Stand-in for the algorithm platform (face detection ...) the module posts to over HTTP: a server on a
// free localhost port that answers every request with the reply the run gives and notes each request
// among the run's calls.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A run's "http" section: {"reply": {...} or "text", "status": 200, "properties": {"hr.ocr.client.secret": "..."}}.
 * While the run lasts, the system property hr.algo.ocr.service.ip names the server and the given
 * properties are set; closing stops the server and puts the properties back as they were.
 */
public final class AlgoServer implements AutoCloseable {
    public static final String ADDRESS_PROPERTY = "hr.algo.ocr.service.ip";
    private static final Pattern PART = Pattern.compile("(?<!file)name=\"([^\"]+)\"");
    private static final String[] HEADERS = {"X-Api-ClientID", "X-Api-Auth-Version", "X-Api-SignHeaders",
            "X-Request-Id", "X-Api-Signature"};

    private final HttpServer server;
    private final Map<String, String> previous = new LinkedHashMap<>();

    private AlgoServer(Map<String, Object> section) throws IOException {
        Object reply = section.get("reply");
        byte[] body = (reply instanceof String ? (String) reply : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        int status = section.get("status") instanceof Number ? ((Number) section.get("status")).intValue() : 200;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.createContext("/", exchange -> answer(exchange, status, body));
        server.start();
        set(ADDRESS_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        if (section.get("properties") instanceof Map) {
            ((Map<?, ?>) section.get("properties")).forEach((k, v) -> set(String.valueOf(k), v == null ? null : String.valueOf(v)));
        }
    }

    /** Starts the server of the run's "http" section; with no section, nothing to close. */
    @SuppressWarnings("unchecked")
    public static AutoCloseable open(Object section) throws IOException {
        return section instanceof Map ? new AlgoServer((Map<String, Object>) section) : () -> { };
    }

    private void set(String key, String value) {
        previous.putIfAbsent(key, System.getProperty(key));
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        byte[] request;
        try (InputStream in = exchange.getRequestBody()) {
            request = in.readAllBytes();
        }
        Map<String, Object> seen = new LinkedHashMap<>();
        Map<String, Object> headers = new LinkedHashMap<>();
        for (String name : HEADERS) {
            headers.put(name, exchange.getRequestHeaders().getFirst(name));
        }
        seen.put("headers", headers);
        seen.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
        java.util.List<String> parts = new java.util.ArrayList<>();
        Matcher part = PART.matcher(new String(request, StandardCharsets.ISO_8859_1));
        while (part.find()) {
            parts.add(part.group(1));
        }
        seen.put("parts", parts);
        seen.put("bytes", request.length);
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("call", "http " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        call.put("args", seen);
        Apps.calls().add(call);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        previous.forEach((key, value) -> {
            if (value == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, value);
            }
        });
    }
}
