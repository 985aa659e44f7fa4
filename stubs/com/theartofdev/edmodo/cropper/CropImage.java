// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no registry here serves: picks an image and crops it to the asked aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code start()} opens the system's image picker for a result under
 * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}. This stand-in has no crop screen:
 * {@link #getActivityResult} cuts the largest centred part of the picked image with the asked
 * aspect ratio and saves it as a JPEG in the app's cache.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private static Context appContext;
    private static int ratioX;
    private static int ratioY;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The cropped image of a result (null uri and error when nothing was picked). */
    public static ActivityResult getActivityResult(Intent data) {
        Uri picked = data == null ? null : data.getData();
        if (picked == null || appContext == null) {
            return new ActivityResult(null, null);
        }
        try (InputStream in = appContext.getContentResolver().openInputStream(picked)) {
            Bitmap image = in == null ? null : BitmapFactory.decodeStream(in);
            if (image == null) {
                throw new IOException("Not an image: " + picked);
            }
            int width = image.getWidth();
            int height = image.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                if ((long) width * ratioY > (long) height * ratioX) {
                    width = Math.max(1, height * ratioX / ratioY);
                } else {
                    height = Math.max(1, width * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                    (image.getHeight() - height) / 2, width, height);
            File file = new File(appContext.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new ActivityResult(Uri.fromFile(file), null);
        } catch (IOException | SecurityException e) {
            return new ActivityResult(null, e);
        }
    }

    public static final class ActivityBuilder {
        private int aspectX;
        private int aspectY;

        ActivityBuilder() {
        }

        /** Crop-screen guidelines; this stand-in has no crop screen. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** The shape of the crop frame on the screen; the saved image is a rectangle either way. */
        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            if (x <= 0 || y <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** The crop button's title on the crop screen; this stand-in has no crop screen. */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            return this;
        }

        public void start(Activity activity) {
            appContext = activity.getApplicationContext();
            ratioX = aspectX;
            ratioY = aspectY;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(pick, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
