/*
 * Model of one student's ranking entry: student_id, name, nickname, college, today's distance,
 * total, rank, duration and prev_difference. Only rank, total, duration and prev_difference have
 * setters; all other fields are read-only.
 */
package com.galnolia.runtogether.model;

/**
 * 学生排名对象模型.
 */

@SuppressWarnings("MissingReferencedClass")
public final class StudentRank {
    private float distance_today;
    private String student_id;
    private String name;
    private String nickname;
    private int rank;
    private float prev_difference;
    private float total;
    private String college;
    private int duration;

    public final String getCollege() {
        return college;
    }

    public final float getDistance_today() {
        return distance_today;
    }

    public final int getDuration() {
        return duration;
    }

    /**
     * Falls back to name when nickname is null or empty, so nickname "" with name "Runner" gives
     * "Runner"; returns null when both are missing.
     */
    public final String getNickname() {
        return (nickname != null && !nickname.isEmpty())?(nickname):(name);
    }

    public final float getPrev_difference() {
        return prev_difference;
    }

    public final int getRank() {
        return rank;
    }

    public final String getStudent_id() {
        return student_id;
    }

    public final float getTotal() {
        return total;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setPrev_difference(float prev_difference) {
        this.prev_difference = prev_difference;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setTotal(float total) {
        this.total = total;
    }
}
