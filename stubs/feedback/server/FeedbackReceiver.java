/*
 * Stand-in for the feedback service that FeedbackPresenter posts to (the feedback_url resource).
 * That service is not part of this project, so this small receiver, built on the JDK's HTTP
 * server, takes the same form POST (name, email, app_name, message) on 127.0.0.1: it keeps and
 * prints each entry and answers 200, or 400 when the message is missing. It runs on the build
 * machine only, never on a device. Run: java feedback.server.FeedbackReceiver [port] (8089).
 */
package feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackReceiver {

    public final HttpServer server;

    /** Every accepted entry, as its form fields. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public FeedbackReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fields = parseForm(readBody(exchange.getRequestBody()));
            String message = fields.get("message");
            if (message == null || message.trim().isEmpty()) {
                status = 400;
            } else {
                received.add(fields);
                System.out.println("feedback received: " + fields);
                status = 200;
            }
        }
        byte[] answer = (status == 200 ? "ok" : "refused").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        FeedbackReceiver receiver = new FeedbackReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        receiver.start();
        System.out.println("feedback receiver on " + receiver.server.getAddress());
    }
}
