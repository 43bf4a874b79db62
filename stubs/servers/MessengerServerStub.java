/*
 * Stand-in for the messenger server (an HTTP/JSON server that can't be had here). Run it with
 *   java stubs/servers/MessengerServerStub.java PORT
 * and point the app at http://localhost:PORT/ (see the README).
 *   POST /{threadId}/messages  keeps the JSON body as a message of the thread and answers 200 with
 *                              the thread's messages
 *   GET  /{threadId}/messages?minscore=&limit=  answers the thread's messages, at most limit
 * Both need an Authorization header (else 401) and a Company-Id header.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessengerServerStub {
    private static final Pattern MESSAGES_PATH = Pattern.compile("/([^/]+)/messages");
    private static final Pattern LIMIT = Pattern.compile("(?:^|&)limit=(\\d+)");

    private final Map<String, List<String>> threads = new ConcurrentHashMap<>();
    private final HttpServer server;

    public MessengerServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MessengerServerStub stub = new MessengerServerStub(Integer.parseInt(args[0]));
        System.out.println("Messenger server stand-in at http://localhost:" + stub.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The messages kept for the thread, oldest first. */
    public List<String> messages(String threadId) {
        return threads.computeIfAbsent(threadId, id -> new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher path = MESSAGES_PATH.matcher(exchange.getRequestURI().getPath());
        int status = 200;
        String body;
        if (!path.matches()) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            status = 401;
            body = "{\"error\":\"unauthorized\"}";
        } else {
            List<String> messages = messages(path.group(1));
            synchronized (messages) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    try (InputStream in = exchange.getRequestBody()) {
                        messages.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
                String query = exchange.getRequestURI().getQuery();
                Matcher limit = LIMIT.matcher(query == null ? "" : query);
                int count = limit.find() ? Math.min(Integer.parseInt(limit.group(1)), messages.size()) : messages.size();
                body = "[" + String.join(",", messages.subList(messages.size() - count, messages.size())) + "]";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
