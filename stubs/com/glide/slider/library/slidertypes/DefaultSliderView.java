// Stand-in for GlideSlider (com.github.firdausmaulan:GlideSlider), which no registry here serves: a slide that shows only its image.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bind(image);
        return image;
    }
}
