package com.drarovik.main.m3u8;

/**
 * Told how deleting a task's files goes.
 */
public interface OnDeleteTaskListener {
    void onStart();

    void onSuccess();

    void onFail();
}
