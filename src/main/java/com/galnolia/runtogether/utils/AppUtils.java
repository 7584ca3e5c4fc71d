/*
 * Static helpers for the app: an MD5 hex digest, clipboard copy with a toast, number, clock and
 * duration formatting, logout followed by an activity launch, a GPS check and quiet closing.
 * Avatar loading first shows the placeholder and tags the view with the student id. It then uses
 * the bitmap from AvatarCache if there is one; otherwise it shows any copy under the external
 * cache's avatars directory and starts an AvatarDownloadTask thread, which stores the result and
 * updates the view only while its tag still holds that id.
 */
package com.galnolia.runtogether.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.activity.LoginActivity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AppUtils {
    public static boolean isLocaleCountry(Context context, String country) {
        return context.getResources().getConfiguration().locale.getCountry().equals(country);
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null when either
     * caught exception occurs; a null str throws NullPointerException, which is not caught.
     */
    public static String md5(String str) {
        String md5 = null;
        try {
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            // 用utf-8编码将字符串转为字节数组
            byte[] btInput = str.getBytes("utf-8");
            /** 获得MD5摘要算法的 MessageDigest 对象 */
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            /** 使用指定的字节更新摘要 */
            mdInst.update(btInput);
            /** 获得摘要 */
            byte[] md = mdInst.digest();
            /** 把摘要转换成十六进制的字符串形式 */
            int j = md.length;
            char str1[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is widened to int with sign extension before the shift, and & 0xf keeps
                // only the high nibble: byte 0xAB (-85) becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA
                // and masks to 0xA, giving 'a', then the low nibble gives 'b'.
                str1[k++] = hexDigits[byte0 >>> 4 & 0xf];           // >>> 逻辑右移，将符号位一起右移
                str1[k++] = hexDigits[byte0 & 0xf];
            }
            md5 = new String(str1);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Puts the text on the primary clip under the label "text" and toasts the string resource
     * promptResId.
     */
    public static void copyToClipboard(Context context, String toCopyString, int promptResId) {
        String prompt = context.getText(promptResId).toString();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", toCopyString));
        Toast.makeText(context, prompt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Float.parseFloat throws NumberFormatException on a non-numeric string; "3.14159" gives
     * "3.14".
     */
    public static String formatDecimalString(String f) {
        return formatDecimalDigits(2, Float.parseFloat(f));
    }

    public static String formatDecimal(float f) {
        return formatDecimalDigits(2, f);
    }

    public static String formatSixDecimals(String f) {
        return formatDecimalDigits(6, Float.parseFloat(f));
    }

    /**
     * Builds the pattern "0." followed by digits zeros, so digits 2 gives "0.00" and 1.5f prints
     * "1.50"; the float is widened to double and rounded in DecimalFormat's default half-even mode
     * with the default locale's separator.
     */
    public static String formatDecimalDigits(int digits, float f) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            builder.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat("0." + builder.toString());// 小数不足指定位数时以0补足
        return decimalFormat.format(f);
    }

    /**
     * Picks precision by size: 150.6 gives "151", 12.34 gives "12.3" and 5 gives "5.00"; the
     * bounds are strict, so exactly 100 gives "100.0" and exactly 10 gives "10.00".
     */
    public static String formatAdaptive(float f) {
        return f > 100
                ? String.valueOf(Math.round(f)) : f > 10
                ? formatDecimalDigits(1, f) : formatDecimalDigits(2, f);
    }

    public static String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1; fields are not zero-padded, so month index 2
        // and day 5 end the string as -3-5.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatTimeHourMinute(String timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        // The timestamp is in seconds and is scaled to milliseconds; the result is 24-hour time in
        // the default time zone, so "3600" shows "01:00" under UTC, and a non-numeric string
        // throws NumberFormatException.
        long lt = Long.valueOf(timestamp) * 1000;
        Date d = new Date(lt);
        return simpleDateFormat.format(d);
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives hour
     * 1, minutes 125 / 60 = 2 and seconds 5, so "01:02:05".
     */
    public static String formatDuration(int durationSec) {
        int hour = durationSec / 3600;
        int min = (durationSec - hour * 3600) / 60;
        int sec = (durationSec - hour * 3600 - min * 60);
        String hourStr= hour > 9 ? String.valueOf(hour) : "0" + hour;
        // Hours display at most 99, so 360000 seconds (100 hours) shows "99:00:00".
        if (Integer.valueOf(hourStr) > 99)
            hourStr = "99";
        String minStr = min > 9 ? String.valueOf(min) : "0" + min;
        String secStr = sec > 9 ? String.valueOf(sec) : "0" + sec;
        return hourStr + ":" + minStr + ":" + secStr;
    }

    /**
     * Clears the stored user and cookies before starting intent; a cookie-clearing failure is
     * printed and the launch still happens.
     */
    public static void logoutAndStart(Context context, Intent intent) {
        LocalStore.clearUser();
        try {
            LocalStore.clearCookies();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }

    public static void redirectToLoginExpired(Context context) {
        Toast.makeText(context, R.string.login_out_of_date, Toast.LENGTH_SHORT).show();
        logoutAndStart(context, new Intent(context, LoginActivity.class).putExtra("OUT_OF_DATE", true));
    }

    public static void loadAvatar(String studentId, ImageView bt_avatar) {
        // obtainParams returns one shared object and overwrites its studentId, so the values are
        // copied into locals before the thread starts and later calls cannot change what it uses.
        AvatarCache.AvatarParams params = AvatarCache.obtainParams(studentId);
        params.placeholderRes = R.drawable.user_pic;
        bt_avatar.setImageResource(params.placeholderRes);
        // The tag lets AvatarDownloadTask skip its update when the view has since been bound to
        // another student.
        bt_avatar.setTag(params.studentId);

        Bitmap temp = AvatarCache.bitmaps.get(params.studentId);
        if (temp == null) {
            Context context = bt_avatar.getContext();
            String fileName = params.studentId;
            int placeholderRes = params.placeholderRes;
            File file = new File(context.getExternalCacheDir() + "/avatars");
            // Creates the avatars directory if missing; fallback is null when no copy exists or
            // the directory cannot be made.
            Bitmap fallback = (file.exists() || file.mkdir()) ? BitmapFactory.decodeFile(file + "/" + fileName) : null;
            // Without a disk copy the placeholder stays until the download ends.
            if (fallback != null) {
                bt_avatar.setImageBitmap(fallback);
            }
            // A download runs on each memory miss even after a disk copy was shown, refreshing
            // that copy; fallback tells the task not to reset the view to the placeholder if the
            // download fails.
            new Thread(new AvatarDownloadTask(fileName, bt_avatar, fallback, placeholderRes)).start();
        } else {
            bt_avatar.setImageBitmap(temp);
        }
    }

    public static void reloadCurrentAvatar(ImageView view) {
        // Dropping the memory entry makes loadAvatar show the disk copy, if any, and download
        // again.
        AvatarCache.removeCurrentUserAvatar();
        loadAvatar(UserSession.getCurrentStudent().getStudent_id(), view);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Null is ignored, and an IOException from close is printed, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
