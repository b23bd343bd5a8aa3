// Stand-in for the app's media bucket (https://media-bucket.example), which can't be reached here:
// a loopback HTTP server giving video_list.json and the .mp4 clips of a local folder.
package mediabucket;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaBucketServer {
    private final HttpServer server;
    private final String base;

    private MediaBucketServer(File clipDir, int version) throws IOException {
        // Port 0 lets the system pick a free port, so the base address, listUrl and every clip URL
        // in the list change on each start, unlike a fixed remote bucket address; callers must
        // read listUrl after start rather than hard-code it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            try (exchange) {
                String name = exchange.getRequestURI().getPath().substring(1);
                File file = new File(clipDir, name);
                if (name.equals("video_list.json")) {
                    send(exchange, 200, listJson(clipDir, version).getBytes(StandardCharsets.UTF_8));
                } else if (!name.contains("/") && file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
    }

    public static MediaBucketServer start(File clipDir, int version) throws IOException {
        return new MediaBucketServer(clipDir, version);
    }

    public String listUrl() {
        return base + "video_list.json";
    }

    public void stop() {
        server.stop(0);
    }

    private String listJson(File clipDir, int version) {
        List<String> names = new ArrayList<>();
        String[] all = clipDir.list();
        for (String name : all == null ? new String[0] : all) {
            if (name.endsWith(".mp4") && new File(clipDir, name).isFile()) {
                names.add("\"" + base + name + "\"");
            }
        }
        Collections.sort(names);
        return "{\"version\": " + version + ", \"videos\": [" + String.join(", ", names) + "]}";
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
