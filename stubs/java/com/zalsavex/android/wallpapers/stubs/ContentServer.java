package com.zalsavex.android.wallpapers.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server (content.example), which cannot be reached here. It
 * answers GET and POST on 127.0.0.1 with the files of stubs/content: the category list, one list of
 * wallpapers per category and their images. "{base}" in a JSON file becomes this server's address,
 * so every URL points back at it.
 */
public class ContentServer {

    private final HttpServer mServer;
    private final File mContentDir;

    public ContentServer(File contentDir, int port) throws IOException {
        mContentDir = contentDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts the server on a free port with the content folder of stubs/.
     */
    public static ContentServer start() throws IOException {
        return new ContentServer(new File("stubs/content"), 0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The category list as the app saves it, with this server's address in its URLs.
     */
    public String getCategoryList() throws IOException {
        return read(new File(mContentDir, "categories.json"));
    }

    public void stop() {
        mServer.stop(0);
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(mContentDir, exchange.getRequestURI().getPath());
        byte[] body;
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (file.getName().endsWith(".json")) {
            body = read(file).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the server on its own: java ... ContentServer [port].
     */
    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File("stubs/content"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server at " + server.getBaseUrl());
    }
}
