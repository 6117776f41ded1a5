// Stand-in for the app's own server, which can't be had here: serves the files of a folder at the
// paths the app asks for (ad flag, update XML, APK) and records install reports, on 127.0.0.1.
//   java stubs/server/quwenserver/StubServer.java <port> <folder>
package quwenserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    private final HttpServer server;
    /** The packages reported by GET /sdapk/userJilu?p=<package>, in order. */
    public final List<String> installs = new CopyOnWriteArrayList<>();

    public StubServer(int port, final Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            byte[] body;
            if (path.equals("/sdapk/userJilu")) {
                String query = exchange.getRequestURI().getQuery();
                String pkg = query != null && query.startsWith("p=") ? query.substring(2) : "";
                installs.add(pkg);
                System.out.println("install reported: " + pkg);
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (Files.isRegularFile(folder.resolve(path.substring(1)))) {
                body = Files.readAllBytes(folder.resolve(path.substring(1)));
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("serving " + args[1] + " on http://127.0.0.1:" + args[0]);
    }
}
