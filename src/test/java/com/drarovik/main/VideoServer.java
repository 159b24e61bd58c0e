/*
 * Serves in-memory byte arrays over HTTP for tests and records each request path, with its Range
 * header, in requests. Tests add content with put, build addresses with url, may set gate or
 * ignoreRange, and end with close. Handler threads from a cached pool share files, requests, gate
 * and ignoreRange.
 */
package com.drarovik.main;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Test videos on 127.0.0.1, with Range support (416 for a range past the end) unless told to
 * ignore it. While a gate is set, each .ts request, and the second half of each ranged .mp4
 * answer, waits for one of its permits.
 */
class VideoServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    volatile Semaphore gate;
    volatile boolean ignoreRange;
    private final HttpServer server;

    VideoServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    byte[] put(String path, int size) {
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so equal sizes always give equal bytes.
        new Random(size).nextBytes(bytes);
        files.put(path, bytes);
        return bytes;
    }

    void close() {
        if (gate != null) {
            // Releases enough permits to free handlers blocked in await before the server stops.
            gate.release(1000);
        }
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // The log is written before ignoreRange applies, so it keeps the header even when it is
        // ignored.
        requests.add(path + (range == null ? "" : " " + range));
        if (ignoreRange) {
            range = null;
        }
        byte[] bytes = files.get(path);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (path.endsWith(".ts")) {
                await();
            }
            int from = 0;
            int to = bytes.length - 1;
            if (range != null) {
                String[] bounds = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(bounds[0]);
                // The end is clamped to the last index: for 100 bytes, bytes=90-199 serves 90 to
                // 99, while bytes=150-199 leaves from 150 above to 99 and gets 416.
                to = Math.min(to, Integer.parseInt(bounds[1]));
                if (from > to) {
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            // A ranged .mp4 of 10 bytes sends 5, flushes so the client sees them, waits on the
            // gate, then sends the other 5.
            int half = range != null && path.endsWith(".mp4") ? (to - from + 1) / 2 : to - from + 1;
            out.write(bytes, from, half);
            out.flush();
            if (half < to - from + 1) {
                await();
            }
            out.write(bytes, from + half, to - from + 1 - half);
        }
    }

    private void await() {
        // Reading the field once makes the null check and the acquire use the same semaphore.
        Semaphore current = gate;
        if (current != null) {
            current.acquireUninterruptibly();
        }
    }
}
