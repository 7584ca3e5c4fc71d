/*
 * Declares the run record endpoints: one page of run summaries for a student, and the full detail
 * of one run looked up by its integer id.
 */
package com.galnolia.runtogether.network.api;

import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.model.RunSummary;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface RecordApi {
    @GET("{student_id}/list/{page}")
    Observable<ApiResponse<List<RunSummary>>> getSimpleRecord(
            @Path("student_id") String studentId, @Path("page") int page);

    @GET("user/history/detail/{id}")
    Observable<ApiResponse<RunRecord>> getRecord(@Path("id") int recordId);

}
