/*
 * Read-only model of one class's ranking entry, holding class_id, college, rank, total and
 * prev_difference. It has getters only and no constructor or setters, so any field that is never
 * filled keeps its Java default of null or 0.
 */
package com.galnolia.runtogether.model;

/**
 * 班级排名对象模型.
 */

@SuppressWarnings("MissingReferencedClass")
public final class ClassRank {
    private String class_id;
    private String college;
    private float prev_difference;
    private int rank;
    private float total;

    @SuppressWarnings("UnusedDeclaration")
    public final String getClass_id() {
        return class_id;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final String getCollege() {
        return college;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final float getPrev_difference() {
        return prev_difference;
    }

    public final int getRank() {
        return rank;
    }

    public final float getTotal() {
        return total;
    }

}
