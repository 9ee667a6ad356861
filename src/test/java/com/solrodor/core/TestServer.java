/*
 * Gives tests a local HTTP server whose answers are registered per path through answer. It also
 * provides waitFor, which lets background work finish while the paused Robolectric main looper
 * still runs the tasks posted to it.
 */
package com.solrodor.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A server on 127.0.0.1 that gives fixed answers and keeps each request as "path body". */
public class TestServer implements AutoCloseable {
    public final HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which host() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    public TestServer answer(String path, int status, String body) {
        // HttpServer matches a context by path prefix. Registering the same path twice throws, so
        // each path is answered once per server.
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, meaning no body. A length of 0 would mean a
            // chunked body instead.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        return this;
    }

    @Override public void close() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            // Background work often posts its result to the main looper, which Robolectric does
            // not run by itself.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs anything posted between the last check and the return.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
