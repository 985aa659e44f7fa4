/*
 * Reuses the profile screen for editing: it installs the editable user-data pager adapter and
 * redraws a simpler header. Unlike the parent, refreshData here sets no blurred background and
 * picks a placeholder by sex when there is no face image. The header shows a rating, a review
 * count, the name and, for partners, a specialty subtitle.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.model.support.Sex;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.UserEditDataViewPagerAdapter;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class NewEditProfileActivity extends ProfileActivity {
    /**
     * This field hides ProfileActivity's adapter field, and only this one is assigned. The
     * parent's null-guarded adapter refreshes in processMessage are therefore skipped on this
     * screen.
     */
    protected UserEditDataViewPagerAdapter adapter;

    @Override
    public void setAdapter() {
        // The adapter comes from the app's instance factory, built with the fragment manager and
        // the user loaded in initView.
        adapter = MediktorApp.getInstance().getNewInstance(UserEditDataViewPagerAdapter.class, getSupportFragmentManager(), externUser);
        vpSpecialistData.setAdapter(adapter);
    }

    @Override
    public void refreshData(ExternUserVO extern) {
        this.externUser = extern;

        if (this.externUser!=null) {
            // The image and background are cleared first, so a stale picture never stays while the
            // new one loads.
            this.ivSpecialistImageFace.setImageDrawable(null);
            UIUtils.setBackground(ivSpecialistProfileImageBlurBack, null);

            // Example: with no valuation the bar shows 3.5 stars, while a valuation of 4.2 shows
            // 4.2.
            float valuation = 3.5f;
            if (this.externUser.getValuation()!=null) {
                valuation = this.externUser.getValuation().floatValue();
            }
            this.rbSpecialistValuation.setRating(valuation);

            int valuationCount = 0;
            if (this.externUser.getValuationCount()!=null) {
                valuationCount = this.externUser.getValuationCount();
            }
            // With no count this shows "(0)", and with 12 reviews it shows "(12)".
            this.tvSpecialistValuationCount.setText("("+valuationCount+")");

            try {
                String resourceUrl = this.externUser.getImageFace();
                // A null face URL, or one that is blank after trimming, uses the placeholder. Its
                // sex is taken from the app's current user, not from the profile shown.
                if(resourceUrl == null || "".equals(resourceUrl.trim())) {
                    if(MediktorApp.getInstance().getExternUser().getSex().equals(Sex.MALE)) {
                        this.ivSpecialistImageFace.setImageResource(R.drawable.male_profile);
                    }
                    // A sex that is neither MALE nor FEMALE leaves the image empty, as cleared
                    // above.
                    if (MediktorApp.getInstance().getExternUser().getSex().equals(Sex.FEMALE)){
                        this.ivSpecialistImageFace.setImageResource(R.drawable.female_profile);
                    }
                } else {
                    Glide.with(this)
                            .load(resourceUrl)
                            .into(this.ivSpecialistImageFace);
                }
            } catch (Exception e) {
                // Load failures are only logged, so the name and subtitle below are still set.
                e.printStackTrace();
            }

            this.tvSpecFullName.setText(this.externUser.getName());

            if (this.externUser.isPartner()) {
                // Partners show their specialties' description as the toolbar subtitle.
                this.setSubtitle(this.externUser.getSpecialties().getDescription());
            }
        }
    }

}
