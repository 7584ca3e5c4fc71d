/*
 * Declares the ranking endpoints: paged distance rankings of students and of classes, and the
 * single distance ranking entry of one student or one class. Each method returns an Observable
 * that sends its request only when subscribed to.
 */
package com.galnolia.runtogether.network.api;

import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.ClassRank;
import com.galnolia.runtogether.model.StudentRank;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface RankApi {
    @GET("rank/student/distance/{page}")
    Observable<ApiResponse<List<StudentRank>>>
    getStudentDistanceRankList(@Path("page") int page);

    @GET("rank/class/distance/{page}")
    Observable<ApiResponse<List<ClassRank>>>
    getClassDistanceRankList(@Path("page") int page);

    @GET("rank/student/{student_id}/distance")
    Observable<ApiResponse<StudentRank>>
    getMyDistanceRank(@Path("student_id") String studentId);

    @GET("rank/class/{class_id}/distance")
    Observable<ApiResponse<ClassRank>> getMyClassDistanceRank(@Path("class_id") String classId);
}
