/*
 * Lets the user replace the avatar. onCreate reads the "picture_resource" extra and starts the
 * TakePhoto gallery or camera flow, writing to avatar.jpg in the external cache. takeSuccess shows
 * a progress dialog, builds the multipart part from the compressed file and subscribes
 * avatarPresenter to the upload call. The presenter reports back through the LoadCallback methods,
 * which close the dialog and, except on a 401, finish. avatarPresenter.view links the presenter to
 * this activity from onCreate until onDestroy.
 */
package com.galnolia.runtogether.view.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.LoadCallback;
import com.galnolia.runtogether.holder.ClassRankHolder;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.presenter.UpdateSubscriber;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks or captures a photo, crops it to 200x200, compresses it and uploads it as the "image"
 * multipart part. The result code is RESULT_OK on success and 1 on failure.
 */
public class ChangeAvatarActivity extends TakePhotoActivity implements LoadCallback {
    TakePhoto takePhoto;
    /**
     * 2 picks from the gallery and 1 (also the default) captures with the camera. Any other value
     * starts no picker and leaves only the layout on screen.
     */
    int pictureSource;
    Uri avatarUri;
    CropOptions cropOptions;
    CompressConfig compressConfig;
    private UpdateSubscriber avatarPresenter;
    /**
     * Created on the first takeSuccess and reused after that. onSuccess and onError cancel it, so
     * they rely on takeSuccess having shown it.
     */
    private ProgressDialog uploadDialog;

    @Override
    public final void onSuccess() {
        Toast.makeText(ChangeAvatarActivity.this, R.string.upload_avatar_success, Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller the upload succeeded; onError sets 1, and a cancelled pick
        // leaves RESULT_CANCELED.
        setResult(RESULT_OK);
        uploadDialog.cancel();
        finish();
    }

    @Override
    public final void onError(Throwable e) {
        e.printStackTrace();
        uploadDialog.cancel();
        // Because of session timeout.
        if (getText(R.string.http_401).equals(e.getMessage()))
            AppUtils.redirectToLoginExpired(this);
        else {
            Toast.makeText(ChangeAvatarActivity.this, R.string.upload_avatar_fail, Toast.LENGTH_SHORT).show();
            setResult(1);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avatar);
        avatarPresenter = new UpdateSubscriber();
        avatarPresenter.view = this;
        pictureSource = getIntent().getIntExtra("picture_resource", 1);
        // Every pick writes to the same file name in the external cache directory, overwriting the
        // previous avatar image.
        avatarUri = Uri.fromFile(new File(getExternalCacheDir() + "/avatar.jpg"));
        takePhoto = getTakePhoto();
        // Caps output at 100*1024 = 102400 bytes and 200 pixels, which matches the 200x200 crop
        // size.
        compressConfig = new CompressConfig.Builder().setMaxSize(100*1024).setMaxPixel(200).create();
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setOutputX(200).setOutputY(200).create();
        if (pictureSource == 2) {
            // Both branches enable the same compression before starting their picker, so
            // takeSuccess can always read a compressed path.
            takePhoto.onEnableCompress(compressConfig, false);
            takePhoto.onPickFromGalleryWithCrop(avatarUri, cropOptions);
        } else if (pictureSource == 1) {
            takePhoto.onEnableCompress(compressConfig, false);
            takePhoto.onPickFromCaptureWithCrop(avatarUri, cropOptions);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before super.onDestroy.
        avatarPresenter.view = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void takeCancel() {
        // A cancelled or failed pick finishes without setting a result.
        super.takeCancel();
        finish();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        finish();
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The dialog is indeterminate and cannot be cancelled by the user. A later upload reshows
        // the existing dialog instead of creating a new one.
        if (uploadDialog == null) uploadDialog = ProgressDialog.show(this, null, getText(R.string.uploading_avatar), true, false);
        else uploadDialog.show();
        String studentId = UserSession.getCurrentStudent().getStudent_id();
        // The compressed file, not the cropped original, is what gets uploaded.
        File file = new File(result.getImage().getCompressPath());
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(), body);
        // The api service is stored on the presenter's model, so it is created once and reused by
        // later uploads through the same presenter.
        ClassRankHolder model = avatarPresenter.model;
        // The service is created lazily on first upload.
        if (model.api == null) {
            model.api = ApiClient.getRetrofit().create(UserApi.class);
        }
        // The request runs on the io scheduler, and results are delivered on the main thread,
        // where the presenter calls back into onSuccess or onError, which touch views.
        model.api.avatar(studentId, part).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(avatarPresenter);
    }
}
