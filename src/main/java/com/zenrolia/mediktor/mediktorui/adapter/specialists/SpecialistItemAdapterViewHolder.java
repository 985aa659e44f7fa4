/*
 * Displays one specialist in a list row: name, star rating with review count, specialty labels and
 * icons, a face photo, a background and an embedded product panel whose purchase callbacks are
 * passed on to an outside delegate. The constructor looks up the child views and builds the
 * product panel; setItem then calls reloadData, which resets the row and fills it from the new
 * specialist. Layout, background and specialty presentation each branch on shouldShowBuyButton,
 * which returns false in this class and so gives the default look unless a subclass overrides it.
 * Tapping the row opens the specialist detail screen for the bound specialist's id.
 */
package com.zenrolia.mediktor.mediktorui.adapter.specialists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrolia.mediktor.lib.model.support.Sex;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.SpecialistDetailActivity;
import com.zenrolia.mediktor.mediktorui.control.BackgroundView;
import com.zenrolia.mediktor.mediktorui.control.SpecialistProductsDetailBuyView;
import com.zenrolia.mediktor.mediktorui.control.SpecialistProductsDetailView;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class SpecialistItemAdapterViewHolder extends RecyclerView.ViewHolder implements SpecialistProductsDetailView.SpecialistProductDetailBuyDelegate {

    /**
     * Outside receiver for purchase requests raised by the product panel, and the source of the
     * yes/no answer the panel asks for through shouldInitChatlineAuthomaticaly.
     */
    public interface SpecialistItemAdapterViewHolderBuySpecialistDelegate {
        void buySpecialistChatline(ExternUserVO specialist, ExternUserProductVO product);
        boolean shouldInitBuyChatlineAuthomaticaly();
    }

    protected RatingBar rbSpecialistValuationMini;
    protected TextView tvSpecialistValuationMiniCount;
    protected TextView text1;
    protected ImageView image1;
    protected ViewGroup vSpecialtiesContainer;
    protected BackgroundView ivSpecialistBackgroundImage;
    protected LinearLayout llSpecialistDetails;
    protected LinearLayout llSpecialistInfoContainer;

    // This view
    protected View contentView;

    protected Context context;
    /**
     * Specialist currently bound; it is still null when the constructor runs initProductsView, so
     * the product panel first receives null and gets the real specialist from reloadData.
     */
    protected ExternUserVO item;
    /**
     * Product panel created once per holder in initProductsView and pointed at each newly bound
     * specialist by reloadData.
     */
    protected SpecialistProductsDetailView specialistProductsDetailView;
    protected LinearLayout llImageSpecialtiesContainer;

    // Delegate
    protected SpecialistItemAdapterViewHolderBuySpecialistDelegate delegate;

    public ExternUserVO getItem() {
        return item;
    }

    public void setDelegate(SpecialistItemAdapterViewHolderBuySpecialistDelegate delegate) {
        this.delegate = delegate;
    }

    protected CardView ivSpecialistFileImageContainer;

    public void setItem(ExternUserVO item) {
        // Null items are ignored and an item equal to the bound one triggers no redraw, so
        // rebinding the same specialist leaves the views untouched; reloadData can be called
        // directly to force a refresh.
        if(item!=null && !item.equals(this.item)) {
            this.item = item;
            this.reloadData();
        }
    }

    /**
     * Clears the name and both specialty containers before filling them, because a recycled row
     * still holds the previous specialist's views; the photo, its layout and the background are
     * refreshed before the null check, so they are reset even without an item.
     */
    public void reloadData() {

        // Reset elements
        text1.setText(null);

        this.reloadSpecialistImage();
        this.setLayoutForSpecialistImage();
        this.reloadBackgroundImage();

        // Clean containers
        vSpecialtiesContainer.removeAllViews();
        llImageSpecialtiesContainer.removeAllViews();

        if(item!=null) {
            specialistProductsDetailView.setExternUser(item);
            text1.setText(item.getFullName());

            // A missing valuation or count falls back to zero, e.g. a specialist with a null count
            // shows "(0)" and an empty rating bar.
            float valuation = 0.0f;
            if(item.getValuation()!=null) {
                valuation =  item.getValuation().floatValue();
            }
            rbSpecialistValuationMini.setRating(valuation);

            int valuationCount = 0;
            if(item.getValuationCount()!=null) {
                valuationCount = item.getValuationCount().intValue();
            }
            tvSpecialistValuationMiniCount.setText("("+valuationCount+")");

            loadSpecialties();
        }
    }


    /**
     * Buy-button rows get one combined text label plus a strip of overlapping icons; default rows
     * get one inflated mini row per specialty.
     */
    protected void loadSpecialties() {
        if(shouldShowBuyButton()) {
            loadSpecialtiesBuyButton();
        }
        else {
            loadSpecialtiesDefault();
        }
    }

    protected void loadSpecialtiesBuyButton() {
        SpecialtyVL specialties = item.getSpecialties();
        if(specialties!=null) {

            Context context = MediktorApp.getInstance().getAppContext();

            TextView tvSpecialties = new TextView(context);
            String specialtiesName = "";
            for(SpecialtyVO specialty : specialties) {

                // Names are joined with slashes, e.g. specialties A, B and C produce "A/B/C"; the
                // first name gets no leading slash because the accumulator is still the initial
                // empty literal.
                specialtiesName = specialtiesName.concat((specialtiesName==""?"":"/")+specialty.getName());

                ImageView ivSpecialty = new ImageView(context);

                // Each icon is 30 dp square with a start margin of -20 dp, so every icon after the
                // first slides 20 dp over its predecessor and only 10 dp of each earlier icon
                // stays visible.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                UIUtils.dpToPx(30,context),
                                UIUtils.dpToPx(30,context)
                        );

                // Margins
                params.setMarginStart(-UIUtils.dpToPx(20,context));
                params.setMarginEnd(0);
                params.topMargin = 0;
                params.bottomMargin = 0;

                // Params
                ivSpecialty.setLayoutParams(params);

                String imageSpecialty;

                // Lookup and loading are guarded so a failing specialty only logs a stack trace
                // and its empty icon is still added; null, empty or whitespace-only URLs skip
                // loading.
                try {
                    imageSpecialty = specialty.getImage();
                    if (imageSpecialty != null && !"".equals(imageSpecialty.trim())) {
                        Glide.with(context).load(imageSpecialty).into(ivSpecialty);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                llImageSpecialtiesContainer.addView(ivSpecialty);
            }

            tvSpecialties.setText(specialtiesName);
            // The combined label is capped at two lines and ends with an ellipsis when longer.
            tvSpecialties.setMaxLines(2);
            tvSpecialties.setEllipsize(TextUtils.TruncateAt.END);
            vSpecialtiesContainer.addView(tvSpecialties);
        }
    }

    protected void loadSpecialtiesDefault() {
        SpecialtyVL specialties = item.getSpecialties();
        if(specialties!=null) {

            Context context = MediktorApp.getInstance().getAppContext();

            LayoutInflater inflater = LayoutInflater.from(context);

            for(SpecialtyVO specialty : specialties) {
                // Inflated with no parent, so the root's layout parameters from the mini layout
                // are dropped and the container supplies default ones when the row is added.
                ViewGroup vgSpecialty = (ViewGroup)inflater.inflate(R.layout.list_item_specialty_mini,null,false);

                TextView tvSpecialtyTitle = (TextView)vgSpecialty.findViewById(R.id.tvSpecialtyTitle);
                ImageView ivSpecialty = (ImageView)vgSpecialty.findViewById(R.id.ivSpecialty);

                tvSpecialtyTitle.setText(specialty.getName());

                String imageSpecialty;

                try {
                    imageSpecialty = specialty.getImage();
                    if (imageSpecialty != null && !"".equals(imageSpecialty.trim())) {
                        Glide.with(context).load(imageSpecialty).into(ivSpecialty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vSpecialtiesContainer.addView(vgSpecialty);
            }
        }

    }

    protected void reloadSpecialistImage() {
        // The drawable is cleared and any pending request cancelled first, so a recycled row never
        // shows the previous specialist's face.
        image1.setImageDrawable(null);

        Glide.with(image1).clear(image1);

        // Load specialist image
        if (item != null) {
            try {
                // A non-blank face URL wins; otherwise a silhouette is chosen by sex, any value
                // other than FEMALE giving the male one, and with no sex the image stays empty.
                if (item.getImageFace() != null && !"".equals(item.getImageFace().trim())) {

                    // Loads with the context given to the constructor, whereas the specialty icons
                    // use the application context.
                    Glide.with(context)
                            .load(item.getImageFace())
                            .into(image1);
                }
                else if (item.getSex() != null) {
                    if (item.getSex() == Sex.FEMALE) {
                        image1.setImageResource(R.drawable.silueta_female);
                    } else {
                        image1.setImageResource(R.drawable.silueta_male);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both branches size the photo to 80 dp square and differ in placement and shape: centred with
     * a 40 dp corner radius, half the 80 dp side, which rounds the card into a circle, versus
     * aligned to the parent's bottom with square corners.
     */
    protected void setLayoutForSpecialistImage() {

        // Params
        ViewGroup.LayoutParams paramsImage = image1.getLayoutParams();

        // Params for container
        RelativeLayout.LayoutParams paramsCardView = (RelativeLayout.LayoutParams)ivSpecialistFileImageContainer.getLayoutParams();

        if(shouldShowBuyButton()) {

            // Size
            paramsImage.width = UIUtils.dpToPx(80,MediktorApp.getInstance().getAppContext());
            paramsImage.height =  UIUtils.dpToPx(80,MediktorApp.getInstance().getAppContext());

            paramsCardView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            ivSpecialistFileImageContainer.setRadius(UIUtils.dpToPx(40,MediktorApp.getInstance().getAppContext()));
        }
        else {

            // Size
            paramsImage.height = UIUtils.dpToPx(80,MediktorApp.getInstance().getAppContext());
            paramsImage.width =  UIUtils.dpToPx(80,MediktorApp.getInstance().getAppContext());

            paramsCardView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            ivSpecialistFileImageContainer.setRadius(0);
        }

        // Apply params
        image1.setLayoutParams(paramsImage);
        // Assigning the parameters back makes the changed size and rules apply on the next layout
        // pass.
        ivSpecialistFileImageContainer.setLayoutParams(paramsCardView);
    }


    protected void reloadBackgroundImage() {

        // Buy-button rows get a flat colour; default rows drop the previous bitmap and redraw at
        // once, then load the specialist's back image only when its URL is not blank, with
        // failures only logged.
        if(shouldShowBuyButton()) {

            ivSpecialistBackgroundImage.setBackgroundColor(
                    MediktorApp.getInstance().getAppContext().getResources().getColor(R.color.GR6));

        }
        else {
            ivSpecialistBackgroundImage.setBackgroundBitmap(null);
            ivSpecialistBackgroundImage.invalidate();

            try {
                if (item!=null && item.getImageBack() != null && !"".equals(item.getImageBack().trim())) {
                    UIUtils.remoteImageInViewBack(context,item.getImageBack(),ivSpecialistBackgroundImage);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing when no activity is current; otherwise starts the class that getExtendedClass
     * returns for SpecialistDetailActivity, passing the bound specialist's id under the key
     * "externUserId".
     */
    public void onClicked() {

        Activity activity = MediktorApp.getInstance().getCurrentActivity();

        if(activity!=null) {
            Intent intentSpecialistDetail = new Intent(activity,MediktorApp.getInstance().getExtendedClass(SpecialistDetailActivity.class));
            Bundle specialistDetailBundle = new Bundle();
            specialistDetailBundle.putString("externUserId",item.getExternUserId());

            intentSpecialistDetail.putExtras(specialistDetailBundle);
            activity.startActivity(intentSpecialistDetail);
        }
    }

    public SpecialistItemAdapterViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        // Child views, the click listener and the product panel are set up only when this check
        // passes; otherwise every view field stays null.
        if(itemView.getLayerType()!= R.layout.item_listview_loadmore) {

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked();
                }
            });

            rbSpecialistValuationMini = (RatingBar)this.itemView.findViewById(R.id.rbSpecialistValuationMini);
            tvSpecialistValuationMiniCount = (TextView)this.itemView.findViewById(R.id.tvSpecialistValuationMiniCount);
            text1 = (TextView)this.itemView.findViewById(R.id.tvSpecialistName);
            image1 = (ImageView)this.itemView.findViewById(R.id.ivSpecialistFileImage);
            vSpecialtiesContainer = (ViewGroup)this.itemView.findViewById(R.id.vSpecialtiesContainer);
            ivSpecialistBackgroundImage = (BackgroundView)this.itemView.findViewById(R.id.ivSpecialistBackgroundImage);
            llSpecialistDetails = (LinearLayout)this.itemView.findViewById(R.id.llSpecialistDetails);
            llSpecialistInfoContainer = (LinearLayout)itemView.findViewById(R.id.llSpecialistInfoContainer);

            // View
            contentView = itemView;

            ivSpecialistFileImageContainer = (CardView)itemView.findViewById(R.id.ivSpecialistFileImageContainer);
            llImageSpecialtiesContainer = (LinearLayout)itemView.findViewById(R.id.llImageSpecialtiesContainer);

            // Init products view
            this.initProductsView(context);
        }
    }

    /**
     * Chooses the panel type and the info container's orientation from shouldShowBuyButton, then
     * adds the panel to the product container with this holder as its delegate. It runs inside the
     * constructor, before any item is bound and before any subclass fields are initialised, so an
     * override of shouldShowBuyButton must not depend on such fields.
     */
    protected void initProductsView(Context context) {

        if(contentView!=null) {

            RelativeLayout rlProductContainer = (RelativeLayout) contentView.findViewById(R.id.rlProductContainer);

            if(shouldShowBuyButton()) {
                // Init product details view
                specialistProductsDetailView = new SpecialistProductsDetailBuyView(context);

                llSpecialistInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
            }
            else {
                // Init product details view
                specialistProductsDetailView = new SpecialistProductsDetailView(context);

                llSpecialistInfoContainer.setOrientation(LinearLayout.VERTICAL);
            }


            specialistProductsDetailView.setExternUser(item);
            specialistProductsDetailView.setDelegate(this);
            rlProductContainer.addView(specialistProductsDetailView);
        }
    }

    /**
     * Returning false selects the default branch in every method that asks; a subclass can
     * override it to switch the whole row to the buy-button layout.
     */
    protected boolean shouldShowBuyButton() {
        return false;
    }

    @Override
    public boolean shouldInitChatlineAuthomaticaly() {
        // Defaults to true when no delegate is set; otherwise the delegate's answer is returned
        // unchanged.
        boolean res = true;
        if(delegate!=null) {
            res = delegate.shouldInitBuyChatlineAuthomaticaly();
        }

        return res;
    }

    @Override
    public void buySpecialistChatline(ExternUserVO externUser, ExternUserProductVO product) {

        // Purchase requests are dropped when no delegate is set.
        if(delegate!=null) {
            delegate.buySpecialistChatline(externUser,product);
        }
    }
}
