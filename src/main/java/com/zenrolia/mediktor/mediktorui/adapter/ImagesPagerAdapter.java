/*
 * Pages through a MediaFileVL. Each visible page gets a center-cropped ImageView, which is removed
 * again when the pager destroys that page. Glide loads each image from the URL that
 * GlobalConstants.MEDIA_URL builds from the file's media URL.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.GlobalConstants;
import com.zenrolia.mediktor.lib.model.vl.MediaFileVL;

/**
 * The pictures of a condition, one a page.
 */
public class ImagesPagerAdapter extends PagerAdapter {

    /**
     * Never null, because setMediaFiles turns null into an empty list, which gives a count of 0.
     * Setting it sends no notification.
     */
    protected MediaFileVL mediaFiles = new MediaFileVL();

    public ImagesPagerAdapter(FragmentManager fragmentManager) {
        super();
    }

    public void setMediaFiles(MediaFileVL mediaFiles) {
        this.mediaFiles = mediaFiles != null ? mediaFiles : new MediaFileVL();
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load(GlobalConstants.MEDIA_URL(mediaFiles.get(position).getMediaURL())).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so a new
        // media list shows even where the positions match.
        return POSITION_NONE;
    }
}
