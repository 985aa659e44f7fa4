/*
 * Shows one extern user's profile: a header with photo, blurred backdrop, rating and name, and a
 * tabbed ViewPager of user data. initView loads the user whose id comes from the intent extras,
 * installs the adapter through the overridable setAdapter hook, and styles the collapsing toolbar
 * differently for partners. Bus subscriptions are added in onResume and removed in onPause.
 * processMessage filters each message by type, notification type and matching user id before it
 * redraws the header or refreshes a page of the adapter. updateData redraws the header from the
 * current externUser.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.model.vl.CategoryVL;
import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.UserDataViewPagerAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Shows the profile data of an extern user.
 */
public class ProfileActivity extends GenericActivity {
    /**
     * Intent extra key whose value is the id of the user to show.
     */
    public static final String INTENT_PARAM_USERID = "externUserId";

    protected UserDataViewPagerAdapter adapter;

    /**
     * Set only in initView and compared against the user id carried by incoming messages.
     */
    private String externUserId;
    protected ExternUserVO externUser;

    public ImageView ivSpecialistImageFace;
    protected View ivSpecialistProfileImageBlurBack;
    protected RelativeLayout ivSpecialistProfileImageBlurBackFilter;
    private LinearLayout vSpecialtiesContainer;
    protected RatingBar rbSpecialistValuation;
    protected TextView tvSpecialistValuationCount;
    protected TextView tvSpecFullName;
    protected ViewPager vpSpecialistData;
    private View vTabsContainer;
    private TabLayout tlSpecialistTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_profile);
        initToolbar();

        vTabsContainer = findViewById(R.id.vTabsContainer);
        tlSpecialistTabs = (TabLayout) findViewById(R.id.tlSpecialistTabs);
        ivSpecialistImageFace = (ImageView) findViewById(R.id.ivSpecialistImageFace);
        ivSpecialistProfileImageBlurBack = findViewById(R.id.ivSpecialistProfileImageBlurBack);
        ivSpecialistProfileImageBlurBackFilter = (RelativeLayout) findViewById(R.id.ivSpecialistProfileImageBlurBackFilter);
        vSpecialtiesContainer = (LinearLayout) findViewById(R.id.vSpecialtiesContainer);
        rbSpecialistValuation = (RatingBar) findViewById(R.id.rbSpecialistValuation);
        tvSpecialistValuationCount = (TextView) findViewById(R.id.tvSpecialistValuationCount);
        tvSpecFullName = (TextView) findViewById(R.id.tvSpecFullName);
        vpSpecialistData = (ViewPager) findViewById(R.id.vpSpecialistData);

        // With no extras the activity finishes at once and skips adapter and toolbar setup.
        Bundle b = getIntent().getExtras();
        if (b!=null) {
            externUserId = b.getString(INTENT_PARAM_USERID);
            // The user is looked up by the business layer from the id in the extras, and later
            // messages can replace it.
            externUser = MediktorApp.getBO(ExternUserBO.class).getUserById(externUserId);
        } else {
            finish();
            return;
        }

        // The adapter must be set before setupWithViewPager so the tabs take their titles from its
        // pages.
        setAdapter();
        tlSpecialistTabs.setupWithViewPager(vpSpecialistData);

        if (!externUser.isPartner()) {
            //Not a partner: own profile gets the generic title, other users their full name
            if (externUser.getExternUserId().equals(MediktorApp.getInstance().getExternUserId())) {
                setTitle(Utils.getText("title_profile"));
            } else {
                setTitle(externUser.getFullName());
            }

            // Non-partners get no blur filter overlay and no collapsing title, so the toolbar
            // title set above is the only one shown.
            ivSpecialistProfileImageBlurBackFilter.setVisibility(View.GONE);
            ctlCollapseToolbarLayout.setTitleEnabled(false);
        }
        else {
            //Don't show background
            tbDrawerMenuBar.setBackground(null);
            ctlCollapseToolbarLayout.setTitleEnabled(true);
            setTitle(externUser.getFullName());
            // A transparent expanded title hides the name while the header is open; it appears in
            // white only once the toolbar collapses.
            ctlCollapseToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
            ctlCollapseToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
    }

    /**
     * Redraws the header from the given user and passes that user to the adapter. A null user
     * leaves the screen as it is.
     */
    public void refreshData(ExternUserVO extern) {
        this.externUser = extern;

        if (this.externUser!=null) {
            this.ivSpecialistImageFace.setImageDrawable(null);
            UIUtils.setBackground(ivSpecialistProfileImageBlurBack, null);

            // A missing valuation shows 3.5 stars, and a missing count shows "(0)".
            float valuation = 3.5f;
            if (this.externUser.getValuation() != null) {
                valuation = this.externUser.getValuation().floatValue();
            }
            this.rbSpecialistValuation.setRating(valuation);

            int valuationCount = 0;
            if (this.externUser.getValuationCount() != null) {
                valuationCount = this.externUser.getValuationCount();
            }
            this.tvSpecialistValuationCount.setText("("+valuationCount+")");

            try {
                String resourceUrl = this.externUser.getImageFace();
                if(resourceUrl == null || "".equals(resourceUrl.trim())) {
                    // With no face URL, the male drawable is used as the placeholder for every
                    // user.
                    this.ivSpecialistImageFace.setImageResource(R.drawable.male);
                } else {
                    Glide.with(this)
                            .load(resourceUrl)
                            .into(this.ivSpecialistImageFace);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A separate try block, so a failure loading the front image still lets the
                // blurred background be drawn from the same URL or placeholder.
                String resourceUrl = this.externUser.getImageFace();
                if(resourceUrl == null || "".equals(resourceUrl.trim())) {
                    UIUtils.blurImageInView(this, R.drawable.male, this.ivSpecialistProfileImageBlurBack);
                } else {
                    UIUtils.blurRemoteImageInViewBack( this, resourceUrl, this.ivSpecialistProfileImageBlurBack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.tvSpecFullName.setText(this.externUser.getName());

            if (this.externUser.isPartner()) {
                this.setSubtitle(this.externUser.getSpecialties().getDescription());
            }

            // Run last, after the header is drawn, so the pager pages see the same user.
            adapter.setExternUser(externUser);
        }
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        // Messages carrying an error are dropped after the base class has handled them.
        if (message.hasError()) {
            return;
        }

        // Server info and category updates redraw the header from the user already held. Category
        // updates also refresh the adapter's profile page.
        if (message instanceof ServerInfoVO){
            refreshData(externUser);
        }

        if (message instanceof CategoryVL){
            refreshData(externUser);
            if (adapter != null) {
                adapter.refreshProfile(externUser);
            }
        }

        // Only extern user notifications for this screen's user id apply. The message object then
        // becomes the held externUser.
        if (message instanceof ExternUserVO && WebServiceType.WEBSERVICE_EXTERNUSER.equals(params.getNotificationType())){

            if(externUserId.equals(((ExternUserVO) message).getExternUserId())) {
                externUser = (ExternUserVO) message;
                refreshData((ExternUserVO) message);

                if (adapter != null) {
                    adapter.refreshProfile(externUser);
                }
            }
        }

        if (message instanceof HistoryVL && WebServiceType.WEBSERVICE_HISTORY.equals(params.getNotificationType())){

            // History and product updates are routed to the adapter only when their user id
            // matches this profile.
            if(externUserId.equals(((HistoryVL) message).getExternUserId())) {
                if (adapter != null) {
                    adapter.refreshHistory((HistoryVL)message);
                }
            }

        }

        if (message instanceof ExternUserProductVO && WebServiceType.WEBSERVICE_EXTERNUSER_PRODUCT.equals(params.getNotificationType())){

            if(externUserId.equals(((ExternUserProductVO) message).getExternUserId())) {
                if (adapter != null) {
                    adapter.refreshProduct((ExternUserProductVO)message);
                }
            }

        }

    }

    @Override
    public void onResume() {
        MediktorApp.getInstance().TrackPage("/UserProfile");

        // Each resume re-adds the four subscriptions that onPause removes.
        ExternUserVO.addSubscriberForClass(ExternUserVO.class, this);
        HistoryVL.addSubscriberForClass(HistoryVL.class, this);
        CategoryVL.addSubscriberForClass(CategoryVL.class, this);
        ExternUserProductVO.addSubscriberForClass(ExternUserProductVO.class, this);

        super.onResume();
    }

    @Override
    public void updateData() {
        super.updateData();
        // Every updateData redraws the header from whatever externUser is held at that moment.
        refreshData(externUser);
    }

    @Override
    public void onPause() {
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
    }

    /**
     * Overridable hook that initView calls before the tabs are bound. Subclasses replace it to
     * install a different pager adapter.
     */
    public void setAdapter() {
        adapter = MediktorApp.getInstance().getNewInstance(UserDataViewPagerAdapter.class, getSupportFragmentManager(), externUser);
        vpSpecialistData.setAdapter(adapter);
    }


}
