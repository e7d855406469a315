// Stand-in for Trumpet's content host (a CDN not reachable here): serves a folder of files over HTTP on this machine.
package contenthost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the files under a folder, such as stubs/trumpet-content ({@code <env>/<lang>/config_v2.json},
 * {@code inbox_v3.json}, {@code discover/banner.html}), on the loopback address. In .json and .html
 * files "{host}" becomes this server's own address, so the data can link its images and pages.
 * Point Trumpet at it with {@code TrumpetPrefs.setContentHost(context, server.getUrl())}.
 */
public final class ContentHostServer {
    private final File root;
    private final HttpServer server;

    /** Starts serving; port 0 takes a free port. */
    public ContentHostServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        // Only files inside the folder are served; anything else is not found.
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        byte[] body = Files.readAllBytes(file.toPath());
        String type = "application/octet-stream";
        if (name.endsWith(".json") || name.endsWith(".html")) {
            type = name.endsWith(".json") ? "application/json" : "text/html";
            body = new String(body, StandardCharsets.UTF_8).replace("{host}", getUrl())
                    .getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".png")) {
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
