/*
 * Static helpers for views: dp-to-pixel conversion and screen size, showing and hiding the soft
 * keyboard, colouring part of a text, simple dialogs, and images shown blurred. Blurring here
 * means shrinking to a tiny copy and scaling it back up: local images are shrunk to BLUR_SIZE
 * square and enlarged to their original size, while remote ones are loaded through Glide at a
 * small overridden size and left to the view to stretch. Most helpers return quietly on a null
 * context or view.
 */
package com.zenrolia.mediktor.mediktorui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.control.BackgroundImageView;
import com.zenrolia.mediktor.mediktorui.control.BackgroundView;

/**
 * View helpers of the library's screens: sizes, keyboard, colouring, and images shown blurred
 * (drawn from a small copy, scaled up).
 */
public class UIUtils {

    /** Side, in pixels, of the small copy a blurred image is drawn from; smaller blurs more. */
    private static final int BLUR_SIZE = 32;

    /**
     * Uses the context's display metrics, or the system ones when the context is null, and rounds
     * to the nearest pixel; for example 16 dp at density 2.625 gives 42.
     */
    public static int dpToPx(int dp, Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * Read from the system resources, so no context is needed; the value follows the current
     * configuration.
     */
    public static int getScreenWidthInDP() {
        return Resources.getSystem().getConfiguration().screenWidthDp;
    }

    public static int getScreenHeightInDP() {
        return Resources.getSystem().getConfiguration().screenHeightDp;
    }

    /**
     * Hides from the focused view, or from the window's root view when nothing has focus, since
     * hiding only needs a view of that window; a null activity does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();
            hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
        }
    }

    public static void hideKeyboard(EditText editText) {
        hideKeyboard((View) editText);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that has focus;
        // SHOW_IMPLICIT makes the request not forced.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A copy of the text with the characters from start to end in the colour resource.
     */
    public static Spannable changeColor(int colorRes, Spanned text, int start, int end) {
        // Works on a copy, so the caller's text is left unchanged; start and end must lie within
        // the text, or setSpan throws.
        Spannable spannable = new SpannableString(text);
        // The colour is resolved against the application context rather than any screen.
        int color = ContextCompat.getColor(MediktorApp.getInstance().getAppContext(), colorRes);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void showDialog(FragmentActivity activity, String message) {
        if (activity == null) {
            return;
        }
        // The OK button has no listener, so tapping it just closes the dialog; its label comes
        // from Utils.getText.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(Utils.getText("ok"), null)
                .show();
    }

    public static void stylizeSwipe(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.CCMain);
        }
    }

    /**
     * A link is a deep link when the app maps it to one of its screens.
     */
    public static boolean uriIsDeeplink(Uri uri) {
        // A uri counts as a deep link when the app can build an intent from its string form; null
        // never does.
        return uri != null && MediktorApp.getInstance().getIntentFromDeeplinkUrl(uri.toString()) != null;
    }

    public static void blurImageInView(Context context, int drawableRes, View view) {
        if (context == null || view == null) {
            return;
        }
        // decodeResource gives null for a resource that is not a bitmap, such as a vector or shape
        // drawable, and that case falls back to the drawable unblurred.
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (source != null) {
            view.setBackground(new BitmapDrawable(context.getResources(), blur(source)));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, drawableRes));
        }
    }

    public static void blurRemoteImageInImageView(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        // Glide loads the image at about BLUR_SIZE pixels a side and the ImageView stretches it,
        // which produces the blur.
        Glide.with(context).load(url).override(BLUR_SIZE).into(imageView);
    }

    /**
     * softness above 1 draws from a larger copy, so the image keeps more detail.
     */
    public static void blurSoftRemoteImageInImageView(Context context, String url, BackgroundImageView imageView, float softness) {
        if (context == null || imageView == null) {
            return;
        }
        // Softness below 1 counts as 1; for example softness 2.5 loads at 80 pixels, two and a
        // half times the plain blur's detail.
        Glide.with(context).load(url).override(Math.round(BLUR_SIZE * Math.max(1f, softness))).into(imageView);
    }

    public static void blurRemoteImageInViewBack(Context context, String url, final View view) {
        if (context == null || view == null) {
            return;
        }
        // A custom target is used because the bitmap goes to the view's background, not into an
        // ImageView.
        Glide.with(context).asBitmap().load(url).override(BLUR_SIZE).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                view.setBackground(new BitmapDrawable(view.getResources(), resource));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public static void remoteImageInViewBack(Context context, String url, final BackgroundView view) {
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The bitmap is handed to the custom view, and invalidate makes the view redraw
                // with it.
                view.setBackgroundBitmap(resource);
                view.invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static Bitmap blur(Bitmap source) {
        // Both passes filter; the first shrinks to BLUR_SIZE by BLUR_SIZE whatever the aspect
        // ratio and the second stretches back, so a 1080 by 720 image becomes 32 by 32 and then
        // 1080 by 720 again, each pixel blended from about 34 by 23 source pixels.
        Bitmap small = Bitmap.createScaledBitmap(source, BLUR_SIZE, BLUR_SIZE, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
