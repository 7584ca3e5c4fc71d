/*
 * Background job that fetches a student's avatar from the server image URL plus the id, saves it
 * as a JPEG at quality 75 under the external cache's avatars directory, stores it in AvatarCache
 * and posts it to the view through SetBitmapTask. On an IOException it posts SetImageResourceTask
 * only when no disk copy was shown.
 */
package com.galnolia.runtogether.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galnolia.runtogether.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class AvatarDownloadTask implements Runnable {
        final String studentId;
    final ImageView target;
        final Bitmap fallback;
        final int placeholderRes;

        AvatarDownloadTask(String studentId, ImageView target, Bitmap fallback, int placeholderRes) {
            this.studentId = studentId;
            this.target = target;
            this.fallback = fallback;
            this.placeholderRes = placeholderRes;
        }

        @Override
        public final void run() {
            try {
                InputStream in = new URL(
                        AppConfig.serverUrl("http://api.example/sanzou/user/image/") + studentId).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                Context context = target.getContext();
                String fileName = studentId;
                File file = new File(context.getExternalCacheDir() + "/avatars");
                // If the directory is missing and cannot be created, the disk write is skipped but
                // the bitmap is still cached in memory.
                if (!file.exists() && !file.mkdir()) {
                    // create directory failed
                } else {
                    FileOutputStream out = new FileOutputStream(file + "/" + fileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    out.close();
                }
                AvatarCache.bitmaps.put(studentId, bitmap);
                // The view's tag holds the id it currently shows; a mismatch means it was rebound,
                // so this result is not applied.
                if (studentId.equals(target.getTag())) {
                    // The view is changed only through post, which runs the update on its UI
                    // thread.
                    target.post(new SetBitmapTask(this, bitmap));
                }
            } catch (IOException e) {
                if (fallback == null) {
                    target.post(new SetImageResourceTask(this));
                }
                e.printStackTrace();
            }
        }
    }
