/*
 * Collects a run's points as they arrive and its summary through setters, then copies what is
 * needed into a RunRecord at the end. Points live only as coordinate pairs, and every LatLng
 * returned is built fresh from them.
 */
package com.galnolia.runtogether.model;

import com.amap.api.maps.model.LatLng;
import com.galnolia.runtogether.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The run being recorded. RunningActivity keeps it across recreation with putSerializable, and
 * toRecord turns it into the RunRecord that LocalStore saves.
 * <p>
 * LatLng is not Serializable, so each point is kept as {latitude, longitude}. A point (-1, -1)
 * marks the end of a segment, as in RunRecord's lat_lng.
 */
public final class RunningPathRecord implements Serializable {
    /**
     * Fixed, so state saved by this class still reads after compatible changes to it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ArrayList and double arrays are both Serializable, so the whole object serializes by
     * default.
     */
    private final ArrayList<double[]> points = new ArrayList<>();
    private long beginTime;
    private long endTime;
    private String duration;
    private float distance;
    private String date;
    private String studentId;

    public void addLatLng(LatLng latLng) {
        // A segment marker is added the same way, as LatLng(-1, -1).
        points.add(new double[]{latLng.latitude, latLng.longitude});
    }

    /**
     * A new list on every call, in the order the points were added.
     */
    public List<LatLng> getmRunningLatlng() {
        // Each call converts every point, so a caller that reads the path repeatedly should keep
        // the result.
        List<LatLng> latLngs = new ArrayList<>(points.size());
        for (double[] point : points) {
            latLngs.add(new LatLng(point[0], point[1]));
        }
        return latLngs;
    }

    /**
     * Seconds since the epoch.
     */
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Seconds since the epoch.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Seconds, as text.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Kilometres.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * The distance is given as LocalStore keeps it (AppUtils.formatAdaptive), so the stored row and
     * its encrypted copy agree when the records are loaded.
     */
    public RunRecord toRecord(int steps) {
        RunRecord record = new RunRecord();
        // Fields that were never set are passed on as 0 or null.
        record.setStudent_id(studentId);
        record.setBegin_time(beginTime);
        record.setEnd_time(endTime);
        // The record gets its own new list, so points added here later do not change it.
        record.setLat_lng(getmRunningLatlng());
        record.setDistance(AppUtils.formatAdaptive(distance));
        // The step count is passed in, because this class holds none.
        record.setSteps(steps);
        record.setDate(date);
        return record;
    }
}
