/*
 * Stand-in for Tenor's GIF API (v2): an HTTP server on 127.0.0.1 that answers /v2/featured and
 * /v2/search?q= from the GIFs in stubs/tenor/gifs (tagged by the words of their names), serves them
 * under /gifs/ and refuses a request without a key. From the root: java stubs/tenor/TenorServer.java PORT
 */
package tenor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Stream;

public class TenorServer {

    static final Path GIFS = Path.of("stubs/tenor/gifs");

    public static void main(String[] args) throws IOException {
        System.out.println("Tenor stand-in on http:/" + start(Integer.parseInt(args[0])).getAddress() + "/v2/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
            }
            if (!query.containsKey("key")) {
                send(exchange, 401, "{}".getBytes());
                return;
            }
            boolean featured = exchange.getRequestURI().getPath().endsWith("/featured");
            String[] words = query.getOrDefault("q", "").toLowerCase().split("[\\s+]+");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gifs/";
            StringJoiner results = new StringJoiner(",", "{\"results\":[", "]}");
            try (Stream<Path> files = Files.list(GIFS)) {
                // Matches only when every query word is a dash-separated word of a file name, and
                // gives the same file as tinygif and gif. Tenor itself ranks results by relevance
                // and serves a smaller tinygif rendition.
                files.map(file -> file.getFileName().toString().replace(".gif", "")).sorted()
                        .filter(id -> featured || Arrays.asList(id.split("-")).containsAll(Arrays.asList(words)))
                        .forEach(id -> results.add("{\"id\":\"" + id + "\",\"media_formats\":{\"gif\":{\"url\":\""
                                + url + id + ".gif\"},\"tinygif\":{\"url\":\"" + url + id + ".gif\"}}}"));
            }
            send(exchange, 200, results.toString().getBytes());
        });
        server.createContext("/gifs/", exchange -> {
            Path file = GIFS.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            byte[] gif = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            send(exchange, gif.length > 0 ? 200 : 404, gif);
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
