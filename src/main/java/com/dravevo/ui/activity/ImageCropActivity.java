/*
 * Starts the system image picker on first creation and handles its answer in onActivityResult.
 * decode loads the picture at a reduced size, and cropToFile cuts the centre square, scales it and
 * writes the JPEG. The activity then finishes with the path or a cancel. No layout is set, because
 * the screen only runs the picker and passes on its result.
 */
package com.dravevo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a picture and returns it cropped to the centre square and scaled to
 * CROP_SIZE pixels, saved as a JPEG in the cache directory; RESULT_OK carries the file path in
 * EXTRA_FINAL_FILE_PATH. Leaving the picker, or a picture that cannot be read, gives
 * RESULT_CANCELED.
 */
public class ImageCropActivity extends BaseActivity {

    public static final String EXTRA_FINAL_FILE_PATH = "image.crop.final.file.path";
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int CROP_SIZE = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is already waiting for the picker's answer, so launching again
        // would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers to other request codes go only to the base class and leave this screen open.
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = cropToFile(data.getData());
            if (path == null) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FINAL_FILE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String cropToFile(Uri uri) {
        Bitmap source = decode(uri);
        if (source == null) {
            return null;
        }
        // Example: a 375×250 bitmap gives side 250, an x offset of (375−250)/2 = 62 and a y offset
        // of 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        // Smaller sources are scaled up to CROP_SIZE and larger ones scaled down, with filtering
        // on.
        Bitmap scaled = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
        // The time stamp in the name gives each crop its own file.
        File file = new File(getCacheDir(), "avatar_crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG quality 90 on the 0–100 scale.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including after a failed write.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes with a power-of-two sample size so the shorter side stays at least CROP_SIZE.
     */
    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. That stream is
            // then used up, so a second one is opened for the real decode.
            bounds.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int shorter = Math.min(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            // Doubles the sample while one more halving keeps the shorter side at or above
            // CROP_SIZE. For 3000×2000, dividing 2000 by 2, 4 and 8 gives 1000, 500 and 250, all
            // at least 250, and 2000/16 = 125 stops the loop. The sample is 8 and the bitmap about
            // 375×250.
            while (shorter / (sample * 2) >= CROP_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
