// The one small HTTP server on this machine's loopback address that the server replacements
// (the messaging bus's REST API, the content services) share. It runs in the app's JVM: the run
// command or a test starts a replacement, which registers its paths here; the replacement then
// points the region settings (PlatformSettings "region.url.<service>") at url().
package com.norletor.localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server on first use: port "local.server.port" (system property), else a free one. */
    public static synchronized HttpServer get() {
        if (server == null) {
            try {
                int port = Integer.getInteger("local.server.port", 0);
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Can't start the local server", e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return server;
    }

    /** Serves the paths under prefix with handler, once. */
    public static synchronized void serve(String prefix, HttpHandler handler) {
        HttpServer http = get();
        try {
            http.removeContext(prefix);
        } catch (IllegalArgumentException none) {
            // not served yet
        }
        http.createContext(prefix, handler);
    }

    /** http://127.0.0.1:port */
    public static String url() {
        return "http://127.0.0.1:" + get().getAddress().getPort();
    }
}
