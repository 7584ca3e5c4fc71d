/*
 * Turns one run record into the upload payload. Gson serializes the record to JSON, and
 * JNITool.encryptWithKey encrypts it using the session user's stored token as the key, so a user
 * must be logged in.
 */
package com.galnolia.runtogether.presenter;

import com.google.gson.Gson;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.utils.JNITool;
import com.galnolia.runtogether.utils.UserSession;

import rx.functions.Func1;

final class SyncEncryptFunc implements Func1<RunRecord, String> {

    @Override
    public String call(RunRecord record) {
        String json = new Gson().toJson(record);
        String encStr = JNITool
                .encryptWithKey(json,
                        UserSession.getCurrentStudent().getToken());
        new StringBuilder("sync->record: ").append(record);
        return encStr;
    }
}
