// Stand-in for GlideSlider (com.github.firdausmaulan:GlideSlider), which no registry here serves: one slide: an image (a resource or a URL) with its description and extras.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    private int imageRes;
    private String imageUrl;
    private String description;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BaseSliderView image(int res) {
        imageRes = res;
        imageUrl = null;
        return this;
    }

    public BaseSliderView image(String url) {
        imageUrl = url;
        imageRes = 0;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** The view of this slide, made anew on each call. */
    public abstract View getView();

    /** Shows the image in {@code target}. */
    protected void bind(ImageView target) {
        if (imageUrl != null) {
            Glide.with(context).load(imageUrl).into(target);
        } else if (imageRes != 0) {
            target.setImageResource(imageRes);
        }
    }
}
