// Stand-in for the speed-test server: an HTTP server on this machine that sends as many bytes as
// the path asks for (GET /5000000). Run: java stubs/server/SpeedTestServer.java [port, 8765]
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SpeedTestServer {
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            long size = Long.parseLong(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[8192];
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, (int) Math.min(chunk.length, left));
                }
            }
        });
        server.start();
        return server;
    }
}
