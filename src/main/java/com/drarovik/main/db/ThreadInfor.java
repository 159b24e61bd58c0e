/*
 * Plain holder of one download range's state, keyed by threadId and tagged with UserID and hourID;
 * ThreadInforDao stores it. It has getters and setters only and does no arithmetic on the range
 * itself.
 */
package com.drarovik.main.db;

/**
 * One byte range of a lesson's download: it runs from start to end, and finish bytes of it are
 * saved, so a restarted download resumes at start + finish.
 */
public class ThreadInfor {

    private Long threadId;
    private Long UserID;
    private Long hourID;
    private String url;
    private Long end;
    private Long start;
    /**
     * Boxed Long, so any sum such as start plus finish needs both set: unboxing a null throws
     * NullPointerException. With start 1000 and finish 400, the resume point is 1400.
     */
    private Long finish;

    /**
     * Arguments go straight into fields, with end listed before start; every value may be null,
     * including the key.
     */
    public ThreadInfor(Long threadId, Long UserID, Long hourID, String url, Long end, Long start, Long finish) {
        this.threadId = threadId;
        this.UserID = UserID;
        this.hourID = hourID;
        this.url = url;
        this.end = end;
        this.start = start;
        this.finish = finish;
    }

    public Long getThreadId() {
        return this.threadId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public Long getUserID() {
        return this.UserID;
    }

    public void setUserID(Long UserID) {
        this.UserID = UserID;
    }

    public Long getHourID() {
        return this.hourID;
    }

    public void setHourID(Long hourID) {
        this.hourID = hourID;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getEnd() {
        return this.end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getStart() {
        return this.start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getFinish() {
        return this.finish;
    }

    public void setFinish(Long finish) {
        this.finish = finish;
    }
}
