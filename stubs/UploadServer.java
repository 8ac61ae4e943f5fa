/*
 * Stand-in for the upload server, on 127.0.0.1. It prints each request's method, path, query and
 * form fields and keeps the uploads; a POST is answered 200 with the number of uploads kept, a
 * GET with the uploads so far, one a line.
 * Run: java stubs/UploadServer.java 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadServer {
    static final List<Map<String, String>> uploads = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", UploadServer::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + args[0] + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " query " + exchange.getRequestURI().getQuery() + " form " + fields);
        StringBuilder reply = new StringBuilder();
        if ("POST".equals(exchange.getRequestMethod())) {
            uploads.add(fields);
            reply.append(uploads.size());
        } else {
            for (Map<String, String> upload : uploads) reply.append(upload).append('\n');
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
