/*
 * Base for download jobs: download() starts the work and returns the task, isPause stops its
 * threads, isAll marks completion and sendEventBus posts progress.
 */
package com.drarovik.main.download;

import com.drarovik.main.events.DownloadEvent;

public abstract class DownloadTask  {
    public DownloadEvent event;
    public boolean isPause = false;
    public boolean isAll = false;

    public abstract DownloadTask download();

    public abstract void sendEventBus(String video_url, long mFinishd, long lenght, Long video_id, String state);

}
