/*
 * Signs one encrypted payload and returns the sync request, which flatMap subscribes to. Dividing
 * by 1000 turns milliseconds into whole seconds, so 12345678 ms becomes 12345. The sign is the
 * AppUtils.md5 digest of JNITool.createSign(token, that time). The same curTime is sent in the
 * timestamp field, so the sign and the field always match.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.holder.SummaryListHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.JNITool;
import com.galnolia.runtogether.utils.UserSession;

import rx.Observable;
import rx.functions.Func1;

final class SyncSignFunc implements Func1<String, Observable<ApiResponse>> {

    @Override
    public Observable<ApiResponse> call(String json) {
        long curTime = System.currentTimeMillis() / 1000;
        String signHash = JNITool.createSign(
                UserSession.getCurrentStudent().getToken(),
                String.valueOf(curTime));
        SummaryListHolder model = SyncManager.model;
        String studentId = UserSession.getCurrentStudent().getStudent_id();
        String sign = AppUtils.md5(signHash);
        // the service is created lazily on first use
        if (model.api == null) {
            model.api = ApiClient.getRetrofit().create(UserApi.class);
        }

        return model.api.sync(studentId, curTime, sign, json);
    }
}
