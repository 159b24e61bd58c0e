/*
 * Plain holder of one GRADE row, read and written field by field by GradeDao.
 */
package com.drarovik.main.db;

/**
 * A course of one user, with the title and image that the page shows.
 */
public class Grade {

    /**
     * Null until inserted; GradeDao then writes the assigned row id back here.
     */
    private Long id;
    /**
     * GradeDaoHelper matches this together with gradeID, so each user's copy of a course is a
     * separate row.
     */
    private Long userID;
    private Long gradeID;
    private String gradeTitle;
    private String class_img;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserID() {
        return this.userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getGradeID() {
        return this.gradeID;
    }

    public void setGradeID(Long gradeID) {
        this.gradeID = gradeID;
    }

    public String getGradeTitle() {
        return this.gradeTitle;
    }

    public void setGradeTitle(String gradeTitle) {
        this.gradeTitle = gradeTitle;
    }

    public String getClass_img() {
        return this.class_img;
    }

    public void setClass_img(String class_img) {
        this.class_img = class_img;
    }
}
