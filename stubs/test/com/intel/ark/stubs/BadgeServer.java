// Stand-in for the vendor's badge server, which can't be reached here: it serves the badge images
// of a folder at the two paths the app asks for, and answers 404 for what the folder lacks. The
// app's URLs keep the vendor's host; the JVM's http.proxyHost and http.proxyPort send them here.
// Run: java stubs/test/com/intel/ark/stubs/BadgeServer.java FOLDER PORT
package com.intel.ark.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BadgeServer {

    // <ID>_128.gif, and its 64 pixel rendition.
    private static final Pattern BADGE = Pattern.compile(
            "/content/dam/www/global/ark/badges/([^/]+)_128\\.gif(/jcr:content/renditions/_64\\.gif)?");

    // The paths asked for, in order.
    public static final List<String> PATHS = Collections.synchronizedList(new ArrayList<String>());

    private BadgeServer() {}

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                PATHS.add(path);
                Matcher badge = BADGE.matcher(path);
                File file = badge.matches()
                        ? new File(folder, badge.group(1) + (badge.group(2) == null ? "_128.gif" : "_64.gif"))
                        : null;
                if (file == null || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "image/gif");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving badges from " + args[0] + " on port " + server.getAddress().getPort());
    }
}
