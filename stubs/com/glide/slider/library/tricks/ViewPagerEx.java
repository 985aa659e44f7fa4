// Stand-in for GlideSlider (com.github.firdausmaulan:GlideSlider), which no registry here serves: the pager under the slider.
package com.glide.slider.library.tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

    /** Told as the slides scroll and settle. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
