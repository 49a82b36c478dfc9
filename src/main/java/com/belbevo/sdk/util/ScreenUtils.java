/*
 * Measures the display, reports orientation and saves a screenshot of an activity to the device
 * gallery. Sizes come from the activity's default display, either the area available to apps or
 * the full physical size. saveScreenshot draws the decor view into a bitmap and passes it to
 * saveToAlbum, which writes a PNG through MediaStore on Android 10 and later and as a plain file
 * in the public Pictures folder before that.
 */
package com.belbevo.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 屏幕工具
 */
public final class ScreenUtils {
    private static final String TAG = Logger.makeLogTag("ScreenUtils");

    private ScreenUtils() {
    }

    /** 可用屏幕宽度（不含导航栏） */
    public static int getScreenWidth(Activity activity) {
        // getSize leaves out areas taken by system decorations such as the navigation bar, so this
        // can be smaller than the physical width.
        return displaySize(activity, false).x;
    }

    /** 可用屏幕高度（不含导航栏） */
    public static int getScreenHeight(Activity activity) {
        // Same area as the width above, so in portrait with a bottom navigation bar this is less
        // than getRealScreenHeight.
        return displaySize(activity, false).y;
    }

    /** 屏幕真实高度（含导航栏） */
    public static int getRealScreenHeight(Activity activity) {
        return displaySize(activity, true).y;
    }

    /**
     * getDefaultDisplay and both size calls are deprecated on newer SDKs, hence the warning
     * suppression.
     */
    @SuppressWarnings("deprecation")
    private static Point displaySize(Activity activity, boolean real) {
        Point size = new Point();
        if (real) {
            // getRealSize reports the full display including system bars.
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        } else {
            activity.getWindowManager().getDefaultDisplay().getSize(size);
        }
        return size;
    }

    /** 当前是否竖屏 */
    public static boolean isPortrait(Context context) {
        // Orientations other than portrait, including undefined, count as not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** 截取当前界面并存入相册，成功为 true */
    public static boolean saveScreenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A decor view that has not been laid out reports 0 here, and createBitmap would throw for
        // a zero size.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return false;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 window needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view renders the whole window hierarchy into the bitmap on the calling
        // thread.
        decor.draw(new Canvas(bitmap));
        try {
            // The millisecond timestamp keeps successive screenshot names distinct.
            return saveToAlbum(activity, bitmap, "belbevo_" + System.currentTimeMillis() + ".png");
        } catch (Exception e) {
            Logger.w(TAG, "saveScreenshot: save failed", e);
            return false;
        } finally {
            // Recycled in finally, after saveToAlbum has finished compressing, so the pixels are
            // freed on success and on failure.
            bitmap.recycle();
        }
    }

    private static boolean saveToAlbum(Context context, Bitmap bitmap, String name) throws Exception {
        // The branch is chosen at run time from the device SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+: scoped storage, so write through MediaStore into Pictures.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // insert returns null when the provider refuses the row, which is reported as not
            // saved.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            try {
                // PNG is lossless, so the quality of 100 does not affect the output.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }
        // Before Android 10 the file goes straight into the public Pictures directory.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only fails if the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, name);
        // The file name is new for each screenshot, so an existing picture is never overwritten.
        OutputStream out = new FileOutputStream(file);
        boolean saved;
        try {
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // Older systems list a new file in the gallery only after a media scan.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // The scan request is sent even if compress returned false; the return value still reports
        // that failure.
        return saved;
    }
}
