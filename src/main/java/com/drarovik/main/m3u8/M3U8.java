package com.drarovik.main.m3u8;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A media playlist being downloaded: its segments' URLs, each with its #EXTINF line, and the
 * folder that they are saved in as 0.ts, 1.ts and so on.
 */
public class M3U8 {
    final List<String> tsUrls = new ArrayList<>();
    /**
     * This list runs parallel to tsUrls: entry i is the #EXTINF line for segment i.
     */
    final List<String> extInfs = new ArrayList<>();
    String targetDuration;
    File dir;

    File getTsFile(int index) {
        return new File(dir, index + ".ts");
    }

    /**
     * Bytes of the segments saved so far.
     */
    public long getFileSize() {
        long size = 0;
        for (int i = 0; i < tsUrls.size(); i++) {
            // A missing file has length 0, so segments not yet saved add nothing.
            size += getTsFile(i).length();
        }
        return size;
    }
}
