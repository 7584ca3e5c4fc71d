/*
 * Keeps downloaded avatar bitmaps by student id in a synchronized map shared by the loader and the
 * download threads, plus one reused parameter object.
 */
package com.galnolia.runtogether.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AvatarCache {
    static final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private static AvatarParams params = new AvatarParams();

    /**
     * Returns the same instance on every call with studentId overwritten, so callers must copy its
     * fields before the next call.
     */
    public static AvatarParams obtainParams(String studentId) {
        params.studentId = studentId;
        return params;
    }

    public static void removeCurrentUserAvatar() {
        bitmaps.remove(UserSession.getCurrentStudent().getStudent_id());
    }

    static final class AvatarParams {
        String studentId;
        int placeholderRes;
    }
}
