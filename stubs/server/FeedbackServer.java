/*
 * Stand-in for the feedback / app-log server, which is not reachable from here: a JDK HttpServer on this
 * machine that takes the app's JSON posts (POST /api/v1/feedback with a FeedbackReport.toJson() body,
 * POST /api/v1/log with {"log": [...]}, both with the X-Application and X-Package headers), appends each
 * accepted one as a line to a file and answers {"status": code, "data": {...}} as ResponseParser reads it.
 * Not part of the app build (the pom's compiler plugin excludes server/**). Run with Java 17:
 *   java stubs/server/FeedbackServer.java [port, default 18431] [file, default target/feedback-received.jsonl]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class FeedbackServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18431;
        Path file = Path.of(args.length > 1 ? args[1] : "target/feedback-received.jsonl");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace('\n', ' ').trim();
            String application = exchange.getRequestHeaders().getFirst("X-Application");
            String pkg = exchange.getRequestHeaders().getFirst("X-Package");
            String key = path.equals("/api/v1/feedback") ? "\"feedbackText\"" : path.equals("/api/v1/log") ? "\"log\"" : null;
            int status = 200;
            String error = null;
            if (key == null || !exchange.getRequestMethod().equals("POST")) {
                status = 404;
                error = "Unknown request";
            } else if (application == null || pkg == null) {
                status = 401;
                error = "Missing X-Application or X-Package header";
            } else if (!body.startsWith("{") || !body.contains(key)) {
                status = 400;
                error = "Body is not a " + key + " JSON object";
            } else {
                String line = "{\"path\":\"" + path + "\",\"application\":\"" + escape(application)
                        + "\",\"package\":\"" + escape(pkg) + "\",\"body\":" + body + "}\n";
                synchronized (FeedbackServer.class) {
                    Files.writeString(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
            String answer = error == null ? "{\"status\":200,\"data\":{}}"
                    : "{\"status\":" + status + ",\"data\":{\"error\":{\"code\":" + status + ",\"message\":\"" + escape(error) + "\"}}}";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
            System.out.println(status + " " + path);
        });
        server.start();
        System.out.println("Feedback server on http://127.0.0.1:" + port + "/api/v1/, writing to " + file.toAbsolutePath());
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
