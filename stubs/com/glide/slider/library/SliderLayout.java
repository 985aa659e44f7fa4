// Stand-in for GlideSlider (com.github.firdausmaulan:GlideSlider), which no registry here serves: a swipeable row of slides with a dot indicator.
package com.glide.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the slides in a list that backs the pager's adapter. It redraws a single dot indicator on
 * each added slide and page change, using the built-in row until a custom one replaces it.
 */
public class SliderLayout extends FrameLayout {

    /** How pages move as they slide; this stand-in slides them flat in every case. */
    public enum Transformer { Default }

    /** Where the built-in indicator sits. */
    public enum PresetIndicators {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM),
        Right_Bottom(Gravity.END | Gravity.BOTTOM),
        Left_Bottom(Gravity.START | Gravity.BOTTOM),
        Center_Top(Gravity.CENTER_HORIZONTAL | Gravity.TOP),
        Right_Top(Gravity.END | Gravity.TOP),
        Left_Top(Gravity.START | Gravity.TOP);

        final int gravity;

        PresetIndicators(int gravity) {
            this.gravity = gravity;
        }
    }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final ViewPagerEx pager;
    private final PagerIndicator presetIndicator;
    private PagerIndicator indicator;
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        presetIndicator = new PagerIndicator(context);
        addView(presetIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                PresetIndicators.Center_Bottom.gravity));
        indicator = presetIndicator;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.show(slides.size(), position);
            }
        });
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        indicator.show(slides.size(), pager.getCurrentItem());
    }

    public void setPresetTransformer(Transformer transformer) {
        // The argument is ignored and any page transformer is cleared, so pages always slide flat;
        // the library applies the chosen transformer's animation.
        pager.setPageTransformer(false, null);
    }

    public void setPresetIndicator(PresetIndicators position) {
        presetIndicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                position.gravity));
    }

    /** Shows the slide dots in {@code custom} (a view of the layout) instead of the built-in row. */
    public void setCustomIndicator(PagerIndicator custom) {
        presetIndicator.setVisibility(GONE);
        indicator = custom;
        indicator.show(slides.size(), pager.getCurrentItem());
    }
}
