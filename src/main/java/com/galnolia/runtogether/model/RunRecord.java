package com.galnolia.runtogether.model;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.galnolia.runtogether.utils.AppUtils;

import java.util.List;

/**
 * 跑步路径对象模型.
 */

@SuppressWarnings("UnusedDeclaration")
public class RunRecord {
    /**
     * The snake_case names double as JSON keys for Gson in getInstanceFromJson and toString.
     */
    private long begin_time;
    private String date;
    private String distance;
    private long end_time;
    private int id;
    private List<LatLng> lat_lng;
    private int steps;
    private String student_id;

    /**
     * Keys missing from the JSON leave their fields at null or 0.
     */
    public static RunRecord getInstanceFromJson(String mJson) {
        return new Gson().fromJson(mJson, RunRecord.class);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares student, begin and end time, track, distance and date. id and steps are
        // ignored, so records differing only there are equal. Fields missing on both sides match.
        boolean isEqual = false;
        if (obj instanceof RunRecord) {
            RunRecord mRunRecord = (RunRecord) obj;
            if (TextUtils.equals(mRunRecord.getStudent_id(), student_id)
                    && mRunRecord.getBegin_time() == begin_time
                    && mRunRecord.getEnd_time() == end_time
                    && (lat_lng == null ? mRunRecord.getLat_lng() == null : lat_lng.equals(mRunRecord.getLat_lng()))
                    && TextUtils.equals(mRunRecord.getDistance(), distance)
                    && TextUtils.equals(mRunRecord.getDate(), date)
                    ) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public long getEnd_time() {
        return end_time;
    }

    public List<LatLng> getLat_lng() {
        return lat_lng;
    }

    public int getSteps() {
        return steps;
    }

    public String getStudent_id() {
        return student_id;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping the two consistent. The long sum is cast to int,
        // keeping only its low 32 bits. A missing field counts as 0.
        return (int) ((student_id == null ? 0 : student_id.hashCode()) + begin_time + end_time
                + (lat_lng == null ? 0 : lat_lng.hashCode()) + (distance == null ? 0 : distance.hashCode())
                + (date == null ? 0 : date.hashCode()));
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLat_lng(List<LatLng> lat_lng) {
        this.lat_lng = lat_lng;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    @Override
    public String toString() {
        // Rewrites distance to six decimals in place: LocalStore hashes, stores and compares
        // records after this. A missing distance stays missing.
        if (distance != null) distance = AppUtils.formatDecimalDigits(6, Float.parseFloat(distance));
        return new Gson().toJson(this);
    }
}
