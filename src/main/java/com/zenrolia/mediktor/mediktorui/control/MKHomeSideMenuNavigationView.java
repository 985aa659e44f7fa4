package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.abdularis.civ.AvatarImageView;
import com.google.android.material.navigation.NavigationView;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.MessageBO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

public class MKHomeSideMenuNavigationView extends NavigationView {

    public enum SelectedMenuItemType {
        PROFILE, SPECIALIST, ACTIVITY, GLOSSARY, SETTINGS;
    }

    public interface MKHomeSideMenuNavigationViewDelegate {
        void onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType selectedItem);
    }

    protected MenuItem navProfileFragment;
    protected MenuItem navSpecialistsFragment;
    protected MenuItem navActivityFragment;
    protected MenuItem navGlossaryFragment;
    protected MenuItem navSettingsFragment;

    protected AvatarImageView civAvatar;
    protected TextView tvNickname;
    protected TextView tvNumMessages;
    protected long badgeNumber = 0;
    protected MKHomeSideMenuNavigationViewDelegate delegate;

    public void setDelegate(MKHomeSideMenuNavigationViewDelegate delegate) {
        this.delegate = delegate;
    }

    public MKHomeSideMenuNavigationView(Context context) {
        super(context);
        init();
    }

    public MKHomeSideMenuNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MKHomeSideMenuNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The header and menu must be inflated before initMenu and initHeader look up their items and
     * views.
     */
    protected void init() {
        addHeaderView(inflate(getContext(), R.layout.mk_home_nav_header, null));
        inflateMenu(R.menu.mk_home_menu_view);
        initMenu();
        initHeader();
    }

    protected void initHeader() {
        // Header index 0 is the one added in init.
        civAvatar = (AvatarImageView)getHeaderView(0).findViewById(R.id.civAvatar);
        tvNickname = (TextView)getHeaderView(0).findViewById(R.id.tvNickname);
    }

    /**
     * The icon is mutated before tinting so the colour filter is not shared with other users of
     * the same drawable. SRC_IN paints the whole shape in CCMain and keeps its alpha.
     */
    protected void loadMenuIcon(final MenuItem menuItem, int drawableId) {
        Glide.with(this)
                .load(drawableId)
                .transform()
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Drawable myIcon = resource;
                        resource.mutate();
                        myIcon.setColorFilter(getResources().getColor(R.color.CCMain), PorterDuff.Mode.SRC_IN);
                        menuItem.setIcon(myIcon);
                    }
                });
    }

    protected void initMenu() {
        navProfileFragment = getMenu().findItem(R.id.nav_profile_fragment);
        navSpecialistsFragment = getMenu().findItem(R.id.nav_specialists_fragment);
        navActivityFragment = getMenu().findItem(R.id.nav_activity_fragment);
        navGlossaryFragment = getMenu().findItem(R.id.nav_glossary_fragment);
        navSettingsFragment = getMenu().findItem(R.id.nav_settings_fragment);

        loadMenuIcon(navProfileFragment, R.drawable.ic_mdk_icon_user_dark);
        loadMenuIcon(navSpecialistsFragment, R.drawable.ic_mdk_icon_chatbot_dark);
        loadMenuIcon(navActivityFragment, R.drawable.ic_mdk_icon_activity_dark);
        loadMenuIcon(navGlossaryFragment, R.drawable.ic_mdk_icon_dictionary_dark);
        loadMenuIcon(navSettingsFragment, R.drawable.ic_mdk_icon_settings_dark);

        // A delegate must be set before the user picks an item, or these calls throw. Unknown ids
        // return false, so the item is not shown as selected.
        setNavigationItemSelectedListener(item -> {

            if (item.getItemId() == R.id.nav_profile_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.PROFILE);
            } else if (item.getItemId() == R.id.nav_activity_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.ACTIVITY);
            } else if (item.getItemId() == R.id.nav_glossary_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.GLOSSARY);
            } else if (item.getItemId() == R.id.nav_settings_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.SETTINGS);
            } else if (item.getItemId() == R.id.nav_specialists_fragment) {
                delegate.onMKHomeSideMenuNavigationViewOptionSelected(SelectedMenuItemType.SPECIALIST);
            } else {
                return false;
            }

            return true;
        });

    }

    /**
     * With no user, the nickname is empty and the avatar shows an empty initial. The nickname and
     * avatar are shown only for authenticated users.
     */
    public void updateData() {
        tvNickname.setText(MediktorCoreApp.getInstance().getExternUser() != null && MediktorCoreApp.getInstance().getExternUser().getFullName() != null ? MediktorCoreApp.getInstance().getExternUser().getFullName() : "");
        String avatar = MediktorCoreApp.getInstance().getExternUser() == null ? "" : MediktorCoreApp.getInstance().getExternUser().getImageFace();
        if (avatar != null && Utils.normalizeString(avatar).length() > 0) {
            Glide.with(MediktorApp.getInstance().getCurrentActivity())
                    .load(avatar)
                    .into(civAvatar);
        } else {
            // Without an image, the avatar shows only the first character of the full name. An
            // empty name leaves it blank.
            String full = MediktorCoreApp.getInstance().getExternUser() == null ? "" : MediktorCoreApp.getInstance().getExternUser().getFullName();
            full = full.length() > 0 ? full.substring(0, 1) : full;
            civAvatar.setText(full);
        }
        tvNickname.setVisibility(MediktorApp.getInstance().isAuthenticatedUser() ? VISIBLE : GONE);
        civAvatar.setVisibility(MediktorApp.getInstance().isAuthenticatedUser() ? VISIBLE : GONE);

        checkBadgeNumber();

        // Titles are re-read from the localized texts on every call. Items that findItem did not
        // find are skipped.
        if (navProfileFragment != null) navProfileFragment.setTitle(Utils.getText("tmk548"));
        if (navSpecialistsFragment != null)
            navSpecialistsFragment.setTitle(Utils.getText("tmk1459"));
        if (navActivityFragment != null) navActivityFragment.setTitle(Utils.getText("tmk267"));
        if (navGlossaryFragment != null) navGlossaryFragment.setTitle(Utils.getText("tmk372"));
        if (navSettingsFragment != null) navSettingsFragment.setTitle(Utils.getText("tmk373"));
    }

    public long checkBadgeNumber() {
        return checkBadgeNumber(true);
    }

    /**
     * With force false, the cached count from the last forced call is returned without querying.
     * Otherwise unread messages are recounted, the badge is refreshed and the count is cached.
     */
    public long checkBadgeNumber(boolean force) {
        if (!force) {
            return badgeNumber;
        }
        MessageBO messageBO = MediktorApp.getBO(MessageBO.class);
        long unreadMessageCount = messageBO.countUnreadMessagesInOpenGroups();
        if (navActivityFragment != null) {
            // The badge is the action view of the activity item, so it must be a TextView.
            tvNumMessages = (TextView)navActivityFragment.getActionView();
        }
        if (tvNumMessages != null) {
            // A count of zero or less only hides the badge. Its old text stays.
            if (unreadMessageCount <= 0) {
                tvNumMessages.setVisibility(GONE);
            } else {
                long realNumber = unreadMessageCount;
                tvNumMessages.setText(String.valueOf(unreadMessageCount));
                setNavItemCount(navActivityFragment, (int)realNumber);
                tvNumMessages.setVisibility(VISIBLE);
            }
        }
        this.badgeNumber = unreadMessageCount;
        return unreadMessageCount;
    }

    /**
     * A number of zero or less clears the text. The item's action view must be a TextView.
     */
    protected void setNavItemCount(MenuItem menuItem, int number) {
        if (menuItem != null) {
            if (number > 0) {
                ((TextView)menuItem.getActionView()).setText(String.valueOf(number));
            } else {
                ((TextView)menuItem.getActionView()).setText(null);
            }
        }
    }
}
