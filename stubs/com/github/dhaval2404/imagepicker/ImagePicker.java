// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker), which no registry here serves: picks an image through the system picker and hands it over as a file.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code start()} opens the system's image picker (the gallery) for a result; the result Intent
 * goes to the calling activity, and {@link #getFile} copies the picked image into the app's cache,
 * re-encoded as JPEG until it fits the {@code compress} size. This stand-in has no crop screen:
 * {@code crop()} keeps the whole image.
 */
public final class ImagePicker {

    private static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    static final String EXTRA_ERROR = "extra.error";

    private static Context appContext;
    private static long maxBytes;

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** The picked image as a file in the app's cache, or null when there is none. */
    public static File getFile(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (appContext == null) {
            return null;
        }
        File file = new File(appContext.getCacheDir(), "image_picker_" + Integer.toHexString(uri.hashCode()) + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            byte[] image = bytes.toByteArray();
            if (maxBytes > 0 && image.length > maxBytes) {
                image = shrink(image);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            return file;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static byte[] shrink(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return image;
        }
        byte[] result = image;
        for (int quality = 90; quality >= 10 && result.length > maxBytes; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = out.toByteArray();
        }
        return result;
    }

    /** The error message of a RESULT_ERROR result. */
    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error";
    }

    public static final class Builder {
        private final Activity activity;
        private long maxSize;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** Free-form crop; this stand-in keeps the whole image. */
        public Builder crop() {
            return this;
        }

        /** Picks from the gallery only, the one source of this stand-in. */
        public Builder galleryOnly() {
            return this;
        }

        /** The largest file size, in KB. */
        public Builder compress(int maxSizeKb) {
            maxSize = maxSizeKb * 1024L;
            return this;
        }

        public void start() {
            appContext = activity.getApplicationContext();
            maxBytes = maxSize;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(pick, REQUEST_CODE);
        }
    }
}
