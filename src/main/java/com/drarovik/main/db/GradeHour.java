/*
 * Holds one GRADE_HOUR row as plain fields with getters and setters, which GradeHourDao reads and
 * writes column by column. Being Serializable, the whole object, including the fields that have no
 * column, can be written out by Java serialization.
 */
package com.drarovik.main.db;

import java.io.Serializable;

/**
 * A lesson of one user's course and its download: status, saved and total length, and where its
 * file goes. download_status, is_pause and play_url are only filled for the page and not stored.
 */
public class GradeHour implements Serializable {

    /**
     * Kept at 1 so that existing serialized copies still load; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Null before insert; GradeHourDao then sets it to the SQLite row id.
     */
    private Long id;
    private Long userId;
    private Long video_id;
    private Long class_id;
    private String title;
    private String version;
    private String total_duration;
    private String teacher_name;
    private String video_url;
    private String file_type;
    private String class_img;
    private String class_name;
    private String progress;
    private String duration;
    private String myDownloadStatus;
    private String dirPath;
    private String cache_path;
    /**
     * finish and lenght are primitives, so they start at 0 and are never null, which lets
     * GradeHourDao bind them to NOT NULL columns without a check.
     */
    private long finish;
    private long lenght;
    /**
     * download_status and is_pause have no column, so a row just read from the database has both
     * at 0 until a caller sets them.
     */
    private int download_status;
    private int is_pause;
    /**
     * Public and has no column either; a freshly read GradeHour has it null.
     */
    public String play_url;

    /**
     * True for a lesson that is fetched as an m3u8 stream, false for an mp4 file.
     */
    public boolean isM3u8() {
        // Calling equals on the constant makes a null file_type give false; the test is
        // case-sensitive, so M3U8 in capitals also gives false and means the mp4 path.
        return "m3u8".equals(file_type);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getVideo_id() {
        return this.video_id;
    }

    public void setVideo_id(Long video_id) {
        this.video_id = video_id;
    }

    public Long getClass_id() {
        return this.class_id;
    }

    public void setClass_id(Long class_id) {
        this.class_id = class_id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTotal_duration() {
        return this.total_duration;
    }

    public void setTotal_duration(String total_duration) {
        this.total_duration = total_duration;
    }

    public String getTeacher_name() {
        return this.teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getVideo_url() {
        return this.video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getFile_type() {
        return this.file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getClass_img() {
        return this.class_img;
    }

    public void setClass_img(String class_img) {
        this.class_img = class_img;
    }

    public String getClass_name() {
        return this.class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getProgress() {
        return this.progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMyDownloadStatus() {
        return this.myDownloadStatus;
    }

    public void setMyDownloadStatus(String myDownloadStatus) {
        this.myDownloadStatus = myDownloadStatus;
    }

    public String getDirPath() {
        return this.dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getCache_path() {
        return this.cache_path;
    }

    public void setCache_path(String cache_path) {
        this.cache_path = cache_path;
    }

    public long getFinish() {
        return this.finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public long getLenght() {
        return this.lenght;
    }

    public void setLenght(long lenght) {
        this.lenght = lenght;
    }

    public int getDownload_status() {
        return this.download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public int getIs_pause() {
        return this.is_pause;
    }

    public void setIs_pause(int is_pause) {
        this.is_pause = is_pause;
    }
}
