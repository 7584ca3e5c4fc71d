/*
 * Sends a nickname change. It reads the text from the nickname dialog, stores it on the profile
 * presenter, and calls the nickname API with the student id, a timestamp, a signature and the
 * encrypted payload. The presenter subscribes to the result on the main thread while a progress
 * dialog is shown. The current student must be set, since its token and id are read here.
 */
package com.galnolia.runtogether.view.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.holder.RankListHolder;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.presenter.NicknameSubscriber;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.JNITool;
import com.galnolia.runtogether.utils.UserSession;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class NicknameConfirmListener implements View.OnClickListener {
    final PersonalCenterActivity personalCenterActivity;

    NicknameConfirmListener(PersonalCenterActivity personalCenterActivity) {
        this.personalCenterActivity = personalCenterActivity;
    }

    @Override
    public final void onClick(View view) {
        EditText nickNameEditText = (EditText) personalCenterActivity.nickNameDialog.findViewById(R.id.edit_text_nickname_dialog);
        NicknameSubscriber nicknameSubscriber = this.personalCenterActivity.profilePresenter;
        nicknameSubscriber.nickname = nickNameEditText.getText().toString();
        // Unix time in seconds; the same value goes into the signature and into the request.
        long timeStamp = System.currentTimeMillis() / 1000L;
        RankListHolder model = nicknameSubscriber.model;
        // The signature is built natively from the token and timestamp, then hashed with md5 two
        // lines below before it is sent.
        String sign = JNITool.createSign(UserSession.getCurrentStudent().getToken(), String.valueOf(timeStamp));
        String student_id = UserSession.getCurrentStudent().getStudent_id();
        sign = AppUtils.md5(sign);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"nickname\":");
        // JSONObject.quote adds the quotes and escapes the text, so the nickname a"b gives
        // {"nickname":"a\"b"}.
        sb.append(JSONObject.quote(nicknameSubscriber.nickname));
        sb.append("}");
        // The JSON is encrypted with the session token as the key.
        String encryptedData = JNITool.encryptWithKey(sb.toString(), UserSession.getCurrentStudent().getToken());
        if (model.api == null) {
            model.api = ApiClient.getRetrofit().create(UserApi.class);
        }
        model.api.nickname(student_id, timeStamp, sign, encryptedData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(nicknameSubscriber);
        // The dialog is created once and shown again on later clicks.
        if (personalCenterActivity.uploadProgressDialog == null) {
            personalCenterActivity.uploadProgressDialog = ProgressDialog
                    .show(personalCenterActivity,
                            null,
                            personalCenterActivity.getText(R.string.updating_nickname),
                            true, false);
        } else {
            personalCenterActivity.uploadProgressDialog.show();
        }
    }
}
