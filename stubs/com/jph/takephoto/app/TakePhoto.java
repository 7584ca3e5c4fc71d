/*
 * Stand-in for the TakePhoto library (not served by any registry here): written from the app's
 * callers only. Starts the gallery or the camera, then centre-crops the returned picture to the
 * crop options, writes the crop to the caller's Uri and a compressed JPEG copy to the cache dir.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A final class in this stub, built by TakePhotoActivity; in the TakePhoto library, TakePhoto is
 * an interface that the library's implementation class fulfils.
 */
public final class TakePhoto {
    static final int REQUEST_GALLERY = 0x5101;
    static final int REQUEST_CAPTURE = 0x5102;
    /**
     * Decoding stops halving at this side when the crop options name no output size.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    private final TakePhotoActivity activity;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private Uri outputUri;
    private CropOptions cropOptions;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * Later picks write a copy within config's limits; showProgress shows a dialog meanwhile.
     */
    public void onEnableCompress(CompressConfig config, boolean showProgress) {
        compressConfig = config;
        showCompressDialog = showProgress;
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        start(intent, REQUEST_GALLERY);
    }

    /**
     * The camera writes its photo to outPutUri, which the crop then replaces.
     */
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outputUri = outPutUri;
        cropOptions = options;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        start(intent, REQUEST_CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // No app to handle it, a missing permission, or a Uri the system refuses to share.
            activity.takeFail(new TResult(new TImage(null)), e.toString());
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return;
        }
        Uri source = requestCode == REQUEST_CAPTURE ? outputUri : (data == null ? null : data.getData());
        if (source == null) {
            activity.takeFail(new TResult(new TImage(null)), "No picture was returned");
            return;
        }
        new ProcessTask(source).execute();
    }

    /**
     * Sample size that keeps the shorter side at least needed pixels.
     */
    static int sampleSize(int width, int height, int needed) {
        int shorter = Math.min(width, height);
        int sample = 1;
        while (shorter / (sample * 2) >= needed) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The largest centred part of source with the aspect aspectX:aspectY, scaled to outputX by
     * outputY when both are set.
     */
    static Bitmap crop(Bitmap source, CropOptions options) {
        // This stub crops on its own, always to the centred region, with no screen shown; the
        // TakePhoto library instead opens a crop screen, either the system's or its own, where the
        // user chooses the area.
        Bitmap result = source;
        int width = source.getWidth();
        int height = source.getHeight();
        if (options != null && options.getAspectX() > 0 && options.getAspectY() > 0) {
            int cropWidth = width;
            int cropHeight = height;
            if ((long) width * options.getAspectY() > (long) height * options.getAspectX()) {
                cropWidth = Math.max(1, (int) ((long) height * options.getAspectX() / options.getAspectY()));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * options.getAspectY() / options.getAspectX()));
            }
            result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight);
        }
        if (options != null && options.getOutputX() > 0 && options.getOutputY() > 0) {
            result = Bitmap.createScaledBitmap(result, options.getOutputX(), options.getOutputY(), true);
        }
        return result;
    }

    /**
     * JPEG bytes of bitmap with no side above maxPixel and, lowering the quality and then the
     * size, no more than maxSize bytes. A limit of 0 is no limit.
     */
    static byte[] compress(Bitmap bitmap, int maxSize, int maxPixel) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && longer > maxPixel) {
            bitmap = scale(bitmap, (float) maxPixel / longer);
        }
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (maxSize <= 0 || out.size() <= maxSize
                    || (bitmap.getWidth() == 1 && bitmap.getHeight() == 1)) {
                return out.toByteArray();
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = scale(bitmap, 0.75f);
            }
        }
    }

    private static Bitmap scale(Bitmap bitmap, float factor) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes, crops and compresses off the main thread; the outcome reaches the activity on the
     * main thread.
     */
    private final class ProcessTask extends AsyncTask<Void, Void, String> {
        private final Uri source;
        private final CropOptions options = cropOptions;
        private final CompressConfig config = compressConfig;
        private final Uri output = outputUri;
        private ProgressDialog dialog;
        private String error;

        ProcessTask(Uri source) {
            this.source = source;
        }

        @Override
        protected void onPreExecute() {
            if (showCompressDialog) {
                dialog = new ProgressDialog(activity);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            ContentResolver resolver = activity.getContentResolver();
            InputStream in = null;
            OutputStream out = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                in = resolver.openInputStream(source);
                BitmapFactory.decodeStream(in, null, bounds);
                in.close();
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    error = "The picture could not be read: " + source;
                    return null;
                }
                int needed = MAX_DECODE_SIDE;
                if (options != null && options.getOutputX() > 0 && options.getOutputY() > 0) {
                    needed = Math.max(options.getOutputX(), options.getOutputY());
                }
                BitmapFactory.Options decode = new BitmapFactory.Options();
                decode.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, needed);
                in = resolver.openInputStream(source);
                Bitmap picture = BitmapFactory.decodeStream(in, null, decode);
                if (picture == null) {
                    error = "The picture could not be read: " + source;
                    return null;
                }
                Bitmap cropped = crop(picture, options);
                if (output != null) {
                    out = resolver.openOutputStream(output);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    out = null;
                }
                byte[] bytes = config == null ? compress(cropped, 0, 0)
                        : compress(cropped, config.getMaxSize(), config.getMaxPixel());
                File file = new File(activity.getCacheDir(), "takephoto_compressed.jpg");
                out = new FileOutputStream(file);
                out.write(bytes);
                return file.getAbsolutePath();
            } catch (IOException | RuntimeException e) {
                error = e.toString();
                return null;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (activity.isFinishing()) {
                return;
            }
            if (path == null) {
                activity.takeFail(new TResult(new TImage(null)), error);
            } else {
                // The result here carries only the compressed copy's path. The TakePhoto library's
                // TImage also reports the original picture's path and whether the copy was
                // compressed.
                activity.takeSuccess(new TResult(new TImage(path)));
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }
}
