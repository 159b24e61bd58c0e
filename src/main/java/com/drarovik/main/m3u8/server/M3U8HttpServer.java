/*
 * Serves files to players over HTTP on the loopback address only, treating the request path as an
 * absolute file path on this device. A request for /data/x/local.m3u8 streams that exact file with
 * a MIME type chosen from its suffix; missing paths and directories get a plain-text 404.
 */
package com.drarovik.main.m3u8.server;

import com.drarovik.main.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves this device's files by their absolute path on 127.0.0.1:10010, so that a player can play
 * a saved m3u8 lesson and its segments.
 */
public class M3U8HttpServer extends NanoHTTPD {
    public static final int PORT = 10010;

    public M3U8HttpServer() {
        super("127.0.0.1", PORT);
    }

    /**
     * Starts serving in the background.
     */
    public void execute() {
        try {
            // The true argument makes NanoHTTPD's threads daemons, so a running server does not
            // keep the process alive; a bind failure such as a taken port is only logged.
            start(SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            LogUtil.e("local server not started: " + e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(session.getUri());
        try {
            if (file.isFile()) {
                return newFixedLengthResponse(Response.Status.OK, getMimeType(file.getName()), new FileInputStream(file), file.length());
            }
        } catch (IOException e) {
            LogUtil.e("cannot serve " + file + ": " + e);
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    private static String getMimeType(String name) {
        if (name.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (name.endsWith(".ts")) {
            return "video/mp2t";
        }
        return "application/octet-stream";
    }
}
