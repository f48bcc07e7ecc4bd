// Stand-in for the email REST API that the verify screen posts to (not reachable here): an HTTP server
// on 127.0.0.1 that keeps each posted body and answers 200 with reply ("OK", as the real API does).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MailApi {
    /** The bodies of the mails posted so far, oldest first. */
    public static final List<String> mails = Collections.synchronizedList(new ArrayList<>());
    public static volatile String reply = "OK";
    private static HttpServer server;

    private MailApi() {}

    /** Starts the server once; returns its base URL (http://127.0.0.1:port), any path is accepted. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                mails.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }
}
