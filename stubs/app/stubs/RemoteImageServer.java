/*
 * Stand-in for the remote image server of a real deployment (see the class comment below).
 */
package app.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the remote image server of a real deployment, which cannot be had here. It serves
 * the files of one folder over plain HTTP on 127.0.0.1: GET /images/a.png answers with the bytes
 * of folder/images/a.png, a missing file with 404. The app's remote_path_prefix
 * (res/values/strings.xml) points at it. Run it with
 * {@code java -cp target/classes app.stubs.RemoteImageServer stubs/remote 8080}.
 */
public class RemoteImageServer {

    public final File root;
    public final HttpServer server;

    public RemoteImageServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/remote");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        new RemoteImageServer(folder, port);
        System.out.println("serving " + folder + " on http://127.0.0.1:" + port + "/");
    }
}
