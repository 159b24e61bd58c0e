/*
 * Runs m3u8 downloads one at a time on a background thread, keyed by URL. download,
 * restartDownload and pause change a map of active tasks under the object's lock and set a pause
 * flag on the task. runTask, on the executor thread, parses the playlist, saves each missing
 * segment into a folder named by the URL's MD5 and writes local.m3u8 there, reporting each stage
 * to the listener. A task leaves the map when it succeeds, fails or stops on a pause.
 */
package com.drarovik.main.m3u8;

import com.drarovik.main.listener.FixM3U8DownloadListener;
import com.drarovik.main.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads m3u8 streams one task at a time, off the main thread: each segment is saved in the
 * url's own folder under the save dir, then a local playlist naming the saved files is written.
 * Every state change goes to the project's FixM3U8DownloadListener.
 */
public class M3U8Downloader {
    private static final String LOCAL_PLAYLIST = "local.m3u8";
    private static M3U8Downloader instance;
    private final FixM3U8DownloadListener listener = new FixM3U8DownloadListener();
    /**
     * One thread runs the queued tasks in order; a task queued later waits until the running one
     * ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Tasks that are queued or running, by url.
    private final Map<String, M3U8Task> tasks = new HashMap<>();

    public static synchronized M3U8Downloader getInstance() {
        if (instance == null) {
            instance = new M3U8Downloader();
        }
        return instance;
    }

    /**
     * Pauses the url's task when it is queued or running, otherwise queues this one.
     */
    public synchronized void download(M3U8Task task) {
        // Repeated calls act as a toggle: the second pauses, and a third queues a fresh run that
        // keeps the segments already saved.
        if (tasks.containsKey(task.getUrl())) {
            pause(task.getUrl());
        } else {
            enqueue(task);
        }
    }

    /**
     * Queues the task unless its url is queued or running already.
     */
    public synchronized void restartDownload(M3U8Task task) {
        if (!tasks.containsKey(task.getUrl())) {
            enqueue(task);
        }
    }

    /**
     * The task stops before its next segment and is reported paused.
     */
    public synchronized void pause(String url) {
        // Removing the entry at once frees the URL for a new task; the old task sees the flag
        // before its next segment, or before starting if still queued, and then reports PAUSE.
        M3U8Task task = tasks.remove(url);
        if (task != null) {
            task.paused = true;
        }
    }

    public void cancelAndDelete(String url, OnDeleteTaskListener listener) {
        // Pausing comes first so the task stops at its next segment boundary; the listener reports
        // success once the URL's folder no longer exists.
        pause(url);
        if (listener != null) {
            listener.onStart();
        }
        boolean deleted = delete(getTaskDir(url));
        if (listener != null) {
            if (deleted) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }

    public String getM3U8Path(String url) {
        return new File(getTaskDir(url), LOCAL_PLAYLIST).getAbsolutePath();
    }

    public synchronized boolean isEmptyDownloadQueue() {
        return tasks.isEmpty();
    }

    private void enqueue(final M3U8Task task) {
        // Runs only inside synchronized callers, and the task is in the map before it reaches the
        // executor, so a repeated call already sees it as active.
        tasks.put(task.getUrl(), task);
        task.setState(M3U8Task.PENDING);
        listener.onDownloadPending(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    private synchronized void finish(M3U8Task task) {
        // Compares the object, not the URL: after a pause the URL may hold a newer task, which
        // must stay in the map when the old one ends.
        if (tasks.get(task.getUrl()) == task) {
            tasks.remove(task.getUrl());
        }
    }

    private void runTask(M3U8Task task) {
        try {
            // A task paused while it waited in the queue stops here before any network access.
            if (task.paused) {
                onPause(task);
                return;
            }
            task.setState(M3U8Task.PREPARE);
            listener.onDownloadPrepare(task);
            M3U8 m3u8 = parse(task.getUrl());
            if (m3u8.tsUrls.isEmpty()) {
                throw new IOException("no segments in " + task.getUrl());
            }
            m3u8.dir = getTaskDir(task.getUrl());
            if (!m3u8.dir.isDirectory() && !m3u8.dir.mkdirs()) {
                throw new IOException("cannot create " + m3u8.dir);
            }
            task.setM3U8(m3u8);
            task.setState(M3U8Task.DOWNLOADING);
            int total = m3u8.tsUrls.size();
            // The flag is read once per segment, so a pause takes effect only after the segment in
            // progress has been saved.
            for (int i = 0; i < total; i++) {
                if (task.paused) {
                    onPause(task);
                    return;
                }
                File ts = m3u8.getTsFile(i);
                // Segments saved by an earlier run are kept, so a resumed task goes on.
                if (!ts.exists()) {
                    save(m3u8.tsUrls.get(i), ts);
                }
                // Counts are 1-based and include skipped segments: with 3 segments the calls carry
                // 1, 2 and 3 of 3.
                listener.onDownloadItem(task, ts.length(), total, i + 1);
            }
            // The playlist is written before success is reported, and finish runs before the state
            // change, so the URL is free again when the listener hears of success.
            writeLocalPlaylist(m3u8);
            finish(task);
            task.setState(M3U8Task.SUCCESS);
            listener.onDownloadSuccess(task);
        } catch (Exception e) {
            if (M3U8DownloaderConfig.build().isDebugMode()) {
                LogUtil.e("m3u8 download failed: " + task.getUrl() + " " + e);
            }
            finish(task);
            task.setState(M3U8Task.ERROR);
            listener.onDownloadError(task, e);
        }
    }

    private void onPause(M3U8Task task) {
        // finish runs before the PAUSE report, so a listener that queues the URL again is not
        // refused as already active.
        finish(task);
        task.setState(M3U8Task.PAUSE);
        listener.onDownloadPause(task);
    }

    /**
     * Reads a playlist; one that lists other playlists is followed to its first. Relative URIs
     * resolve against the playlist's URL.
     */
    private M3U8 parse(String url) throws IOException {
        M3U8 m3u8 = new M3U8();
        boolean variant = false;
        // Used for a segment with no #EXTINF line before it; otherwise each segment takes the most
        // recent one read.
        String extInf = "#EXTINF:0,";
        HttpURLConnection conn = open(url);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variant = true;
                } else if (line.startsWith("#EXTINF:")) {
                    extInf = line;
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    m3u8.targetDuration = line;
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    // A relative line resolves against the playlist URL, so seg1.ts becomes a
                    // sibling of the playlist; an absolute URL is kept as it is.
                    String uri = new URL(new URL(url), line).toString();
                    if (variant) {
                        // Only the first variant is followed, and segments listed earlier are
                        // dropped; this connection closes after the nested playlist has been read.
                        return parse(uri);
                    }
                    m3u8.tsUrls.add(uri);
                    m3u8.extInfs.add(extInf);
                }
            }
        } finally {
            conn.disconnect();
        }
        return m3u8;
    }

    private void save(String url, File ts) throws IOException {
        // Bytes go to a .part file that is renamed only when complete, so an interrupted segment
        // leaves no .ts for runTask to skip; the next run rewrites the .part.
        File part = new File(ts.getPath() + ".part");
        HttpURLConnection conn = open(url);
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            conn.disconnect();
        }
        if (!part.renameTo(ts)) {
            throw new IOException("cannot save " + ts);
        }
    }

    private void writeLocalPlaylist(M3U8 m3u8) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(m3u8.dir, LOCAL_PLAYLIST)), "UTF-8")) {
            writer.write("#EXTM3U\n");
            if (m3u8.targetDuration != null) {
                writer.write(m3u8.targetDuration + "\n");
            }
            for (int i = 0; i < m3u8.tsUrls.size(); i++) {
                writer.write(m3u8.extInfs.get(i) + "\n" + m3u8.getTsFile(i).getName() + "\n");
            }
            writer.write("#EXT-X-ENDLIST\n");
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn;
    }

    private static File getTaskDir(String url) {
        return new File(M3U8DownloaderConfig.build().getSaveDir(), md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Sign 1 keeps the digest positive, and %032x pads with leading zeros to exactly 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that no longer exists counts as deleted, so a URL with no folder reports success;
        // a folder's own delete fails while any child remains.
        return file.delete() || !file.exists();
    }
}
