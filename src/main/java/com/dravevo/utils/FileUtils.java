package com.dravevo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * File helpers of the app: the image cache, image compression and mail. Asset and file writes
 * are those of the core module's FileUtils.
 */
public class FileUtils {

    private static final int MAX_IMAGE_BYTES = 100 * 1024;

    /** The directory for camera and cropped images (made if needed). */
    public static String getEnterImgCachePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "dravevo" + File.separator + "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** JPEG bytes of the bitmap, lowering the quality until they fit in 100 KB (or quality 10). */
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > MAX_IMAGE_BYTES && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        return bos.toByteArray();
    }

    public static boolean haveFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    public static String readAssertResource(Context context, String assetPath) {
        return com.dravevo.core.utils.FileUtils.readAssertResource(context, assetPath);
    }

    public static boolean writeToFile(String dir, String name, InputStream is) {
        return com.dravevo.core.utils.FileUtils.writeToFile(dir, name, is);
    }

    /** Opens the mail client, as an enterplorer://email/ link does. */
    public static void sendEmail(Activity activity) {
        YspProtocolUtils.openEmailClient(activity, "mailto:");
    }
}
