// Stand-in for the SDK's backend, which can't be had here: serves the card-config and mapping-id
// paths on this machine. Run from the project root: java stubs/BackendStub.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {
    private static final Map<String, String> SERVER_IDS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        String cardConfig = Files.readString(Path.of("stubs", "card-config.json"));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String merchantId = exchange.getRequestHeaders().getFirst("X-Merchant-Id");
            String path = exchange.getRequestURI().getPath();
            if (merchantId == null) {
                reply(exchange, 401, "Unauthorized: no merchant id in the request");
            } else if (path.equals("/web-sdk/v1/cards/config")) {
                reply(exchange, 200, cardConfig);
            } else if (path.endsWith("/v1/mapping-id")) {
                String id = SERVER_IDS.computeIfAbsent(merchantId, key -> UUID.randomUUID().toString());
                reply(exchange, 200, "{\"mappingId\":\"" + id + "\"}");
            } else {
                reply(exchange, 404, "Not found: " + path);
            }
        });
        server.start();
        System.out.println("Backend stub listening on port " + args[0]);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
