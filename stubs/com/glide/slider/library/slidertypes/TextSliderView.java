// Stand-in for GlideSlider (com.github.firdausmaulan:GlideSlider), which no registry here serves: a slide that shows its image with its description along the bottom.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stacks a centre-cropped image and a dark description strip in a new frame on each getView call.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout frame = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText(getDescription());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.argb(119, 0, 0, 0));
        text.setPadding(16, 8, 16, 8);
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bind(image);
        return frame;
    }
}
