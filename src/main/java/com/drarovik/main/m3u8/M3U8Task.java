package com.drarovik.main.m3u8;

/**
 * One m3u8 download. Its state is one of the constants below; ancillaryObject is the caller's own
 * data, handed back to the listener.
 */
public class M3U8Task {
    public static final int PENDING = -1;
    public static final int PREPARE = 1;
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int PAUSE = 5;

    private final String url;
    /**
     * Starts at 0, which none of the constants match, until setState is first called. The field is
     * volatile so a state set on one thread is seen by readers on another.
     */
    private volatile int state;
    private volatile M3U8 m3u8;
    volatile boolean paused;
    public Object ancillaryObject;

    public M3U8Task(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public M3U8 getM3U8() {
        return m3u8;
    }

    void setM3U8(M3U8 m3u8) {
        this.m3u8 = m3u8;
    }
}
