// Stand-in for the app's backend and the news site, which can't be had here: serves the news list,
// article pages and images from stubs/data/, and stores posted statistics.
// Run from the project root: java stubs/NewsServer.java [port]   (default 8080, on 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class NewsServer {

    private static final Path DATA = Paths.get("stubs", "data");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/news", exchange -> send(exchange, DATA.resolve("news.json"), "application/json"));
        server.createContext("/content", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
            send(exchange, id.matches("\\w+") ? DATA.resolve("content").resolve(id + ".html") : null, "text/html; charset=utf-8");
        });
        server.createContext("/img/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/img/".length());
            send(exchange, name.matches("[\\w.]+") ? DATA.resolve("img").resolve(name) : null, "image/png");
        });
        server.createContext("/statistic", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Files.write(DATA.resolve("statistic.log"), (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            respond(exchange, 200, "text/plain", new byte[0]);
        });
        server.start();
        System.out.println("News backend stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Sends a data file; in text files {base} becomes this server's address. */
    private static void send(HttpExchange exchange, Path file, String type) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            respond(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if (!type.startsWith("image/")) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        }
        respond(exchange, 200, type, body);
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
