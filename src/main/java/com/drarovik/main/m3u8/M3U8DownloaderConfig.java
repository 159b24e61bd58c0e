package com.drarovik.main.m3u8;

/**
 * The one config that M3U8Downloader reads: where tasks are saved and whether it logs.
 */
public class M3U8DownloaderConfig {
    /**
     * The one shared instance; build() always returns it, so a setter called through any caller
     * changes the config every other caller reads.
     */
    private static final M3U8DownloaderConfig config = new M3U8DownloaderConfig();
    private String saveDir;
    private boolean debugMode;

    public static M3U8DownloaderConfig build() {
        return config;
    }

    public M3U8DownloaderConfig setSaveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
