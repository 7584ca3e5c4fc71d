/*
 * Read-only summary of one run: an int id, a date string, a float distance, a duration string and
 * end_time as a long. Getters only, so unfilled fields stay null or 0. toString turns it into JSON
 * with a new Gson instance, which by default leaves out null fields.
 */
package com.galnolia.runtogether.model;

import com.google.gson.Gson;

/**
 * 跑步概要对象模型.
 */

@SuppressWarnings("MissingReferencedClass")
public final class RunSummary {
    private int id;
    private String date;
    private float distance;
    private String duration;
    private long end_time;

    public final String getDate() {
        return date;
    }

    public final float getDistance() {
        return distance;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final String getDuration() {
        return duration;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final long getEnd_time() {
        return end_time;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final int getId() {
        return id;
    }

    @Override
    public final String toString() {
        return new Gson().toJson(this);
    }
}
