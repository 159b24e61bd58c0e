package com.drarovik.main.config;

/**
 * Constants like this are inlined where they are read, so changing one means recompiling every
 * class that uses it.
 */
public class Configuration {
    /**
     * Whether the m3u8 downloader writes its log.
     */
    public static final boolean LOGCAT = true;
}
