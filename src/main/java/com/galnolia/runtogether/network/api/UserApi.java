/*
 * Declares the account endpoints: login, logout, avatar upload, and two signed form posts for run
 * data and profile info. Both signed posts send the student id, a timestamp, a sign value and a
 * data string as form fields. SyncSignFunc fills them for sync with a Unix time in seconds and an
 * MD5 sign.
 */
package com.galnolia.runtogether.network.api;

import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.UserInfo;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface UserApi {

    /**
     * Form encoding puts the student id and password in the request body instead of the URL.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<ApiResponse<UserInfo>> login(@Field("student_id") String stuId,
                                            @Field("password") String pwdHash);


    @GET("user/logout")
    Observable
            <ApiResponse>
    logout();


    @FormUrlEncoded
    @POST("user/update")
    Observable
            <ApiResponse>
    sync(@Field("student_id") String stuId, @Field("timestamp") long ts,
         @Field("sign") String signature, @Field("data") String data);

    /**
     * The avatar is sent as a single multipart part to a URL keyed by the student id.
     */
    @Multipart
    @POST("user/image/{student_id}")
    Observable
            <ApiResponse>
    avatar(@Path("student_id") String id, @Part MultipartBody.Part data);

    @FormUrlEncoded
    @POST("user/info/update")
    Observable
            <ApiResponse>
    nickname
            (@Field("student_id") String stuId, @Field("timestamp") long ts,
             @Field("sign") String signature, @Field("data") String data
            );
}
