// Stand-in for CircularImageView (com.github.abdularis:circularimageview), which no registry here serves: a round avatar showing an image or an initial.
package com.github.abdularis.civ;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws its image cut to a circle; after {@link #setText} and until an image is set again, a
 * filled circle with the text's first letter.
 */
public class AvatarImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private boolean showText;

    public AvatarImageView(Context context) {
        super(context);
    }

    /**
     * The library's own XML attributes, such as its text, text size, background color and shown
     * state, are not read here. Those settings come only from code.
     */
    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the first letter of {@code text} in place of the image. */
    public void setText(String text) {
        this.text = text;
        showText = true;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        showText = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        Drawable drawable = getDrawable();
        if (!showText && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setShader(null);
            return;
        }
        if (!showText) {
            super.onDraw(canvas);
            return;
        }
        // This background color is fixed, where the library uses a configurable avatar background
        // color.
        paint.setColor(Color.rgb(0, 121, 107));
        canvas.drawCircle(cx, cy, radius, paint);
        String initial = text == null || text.trim().isEmpty() ? "" : text.trim().substring(0, 1).toUpperCase();
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(initial, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
