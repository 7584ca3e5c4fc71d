/*
 * Uploads run records that are stored locally, reports how the upload went and then notifies a
 * listener. For each record, SyncEncryptFunc builds an encrypted payload and SyncSignFunc posts it
 * with a sign. SyncSubscriber deletes each record the server accepts and keeps the others. At the
 * end a toast shows full, partial or no success, an analytics event keyed by student id is logged,
 * and the listener set through setCallback is called if one is set.
 */
package com.galnolia.runtogether.presenter;

import android.widget.Toast;

import com.galnolia.runtogether.App;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.holder.SummaryListHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class SyncManager {
    /**
     * Holds the UserApi service that SyncSignFunc creates on first use and every later sync
     * reuses.
     */
    static SummaryListHolder model = new SummaryListHolder();
    /**
     * Holds one listener at a time and reads it only when a sync ends, so the listener set at that
     * moment is the one called.
     */
    private static OnSyncFinishedListener callback = null;

    public static void clearCallback() {
        callback = null;
    }

    public static void setCallback(OnSyncFinishedListener callback) {
        SyncManager.callback = callback;
    }

    public static void syncRecords() {
        List<RunRecord> lostRecords = LocalStore.loadRunRecords();

        // With no stored records no request is made, and neither a toast nor the listener fires.
        if (lostRecords.isEmpty()) {
            return;
        }
        // Each record is serialized and encrypted, then signed and posted. SyncSubscriber matches
        // each response to the head of its queue, so it assumes responses come back in record
        // order.
        Observable
                .from(lostRecords)
                .map(new SyncEncryptFunc())
                .flatMap(new SyncSignFunc())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SyncSubscriber(lostRecords));
    }

    public interface OnSyncFinishedListener {
        void onFinished();
    }

    private static final class SyncSubscriber extends Subscriber {
        // records not yet confirmed by the server: those not yet answered, in upload order, then
        // those answered with another status than 200
        private Queue<RunRecord> pendingRecords;
        private int totalCount;

        public SyncSubscriber(List<RunRecord> records) {
            // The queue is a separate copy, so polling and re-adding records leaves the caller's
            // list unchanged.
            this.pendingRecords = new ArrayDeque<>(records);
            this.totalCount = records.size();
        }

        @Override
        public void onCompleted() {
            HashMap<String, String> map = new HashMap<String, String>();
            // Each accepted record leaves the queue for good, so the final size is the number not
            // accepted. With 3 records, 3 left means fail, 0 left means succeed, and 1 or 2 left
            // means partial success.
            if (pendingRecords.size() == totalCount) {
                Toast.makeText(App.getAppContext(), R.string.sync_fail, Toast.LENGTH_SHORT).show();
                map.put(UserSession.getCurrentStudent().getStudent_id(), "fail");
                com.umeng.analytics.MobclickAgent.onEvent(App.getAppContext(), "sync", map);

            } else if (pendingRecords.isEmpty()) {
                Toast.makeText(App.getAppContext(), R.string.sync_succeed, Toast.LENGTH_SHORT).show();
                map.put(UserSession.getCurrentStudent().getStudent_id(), "succeed");
                com.umeng.analytics.MobclickAgent.onEvent(App.getAppContext(), "sync", map);

            } else {
                Toast.makeText(App.getAppContext(), R.string.sync_succeed_partly, Toast.LENGTH_SHORT).show();
                map.put(UserSession.getCurrentStudent().getStudent_id(), "succeed partly");
                com.umeng.analytics.MobclickAgent.onEvent(App.getAppContext(), "sync", map);

            }

            if (callback != null) {
                callback.onFinished();
            }
        }

        @Override
        public void onError(Throwable e) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(UserSession.getCurrentStudent().getStudent_id(), "fail");
            com.umeng.analytics.MobclickAgent.onEvent(App.getAppContext(), "sync", map);
            // The branches compare the error message with string resource text. A 401 calls
            // AppUtils.redirectToLoginExpired, a 400 clears every stored record, and any other
            // error shows a failure toast. onCompleted does not run after an error, so the
            // listener is also called here.
            if (App.getAppContext().getText(R.string.http_401).equals(e.getMessage())) {
                AppUtils.redirectToLoginExpired(App.getAppContext());
            } else if (App.getAppContext().getText(R.string.http_400).equals(e.getMessage())){
                Toast.makeText(App.getAppContext(), R.string.invalid_data, Toast.LENGTH_SHORT).show();
                LocalStore.clearRecords();
            } else {
                Toast.makeText(App.getAppContext(), R.string.sync_fail, Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();

            if (callback != null) {
                callback.onFinished();
            }
        }

        @Override
        public void onNext(Object o) {
            ApiResponse response = (ApiResponse) o;
            // The response is for the record at the head. Only a 200 deletes it. Any other status
            // queues it again behind the records not yet answered and leaves it stored.
            RunRecord record = pendingRecords.poll();
            if (response.getStatus() == 200) {
                LocalStore.deleteRunRecord(record);
            } else {
                pendingRecords.add(record);
                // Only a 401 whose message is exactly "Unauthorized" redirects. The record stays
                // queued either way, and later responses are still handled.
                if (response.getStatus() == 401 && "Unauthorized".equals(response.getMessage())) {
                    AppUtils.redirectToLoginExpired(App.getAppContext());
                }
            }
        }
    }
}
