/*
 * Uses the same tab layout as the view-only user pager but for editing. Page 0 is a
 * ProfileEditFragment, page 1 the user's history and page 2, for a partner viewing their own
 * account, the products fragment. The fragments are built once in the constructor through
 * MediktorApp.getNewInstance, and later updates go to those same instances. The profile edit
 * fragment is never handed the user; setExternUser and refreshProfile instead tell it to reload
 * through updateData.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.fragment.HistoryFragment;
import com.zenrolia.mediktor.mediktorui.fragment.ProfileEditFragment;
import com.zenrolia.mediktor.mediktorui.fragment.SpecialistDetailBasicDataFragment;
import com.zenrolia.mediktor.mediktorui.fragment.SpecialistDetailProductsFragment;
import com.zenrolia.mediktor.mediktorui.fragment.SpecialistDetailValuationsFragment;

public class UserEditDataViewPagerAdapter extends FragmentPagerAdapter {

   protected ProfileEditFragment userDetailProfileDataFragment;
   protected HistoryFragment userDetailHistoryDataFragment;
   protected SpecialistDetailProductsFragment specialistDetailProductsFragment;
   ExternUserVO externUser;

   private SpecialistDetailValuationsFragment specialistDetailValuationsFragment;
   private SpecialistDetailBasicDataFragment specialistDetailBasicDataFragment;



   public UserEditDataViewPagerAdapter(FragmentManager fm, ExternUserVO externUser){
      super(fm);
      this.externUser = externUser;
      userDetailProfileDataFragment = MediktorApp.getInstance().getNewInstance(ProfileEditFragment.class, new Class[0]);
      userDetailHistoryDataFragment = MediktorApp.getInstance().getNewInstance(HistoryFragment.class, new Class[0]);
      if (this.externUser!=null) {
         userDetailHistoryDataFragment.setExternUserId(this.externUser.getExternUserId());
      }
      // The products page exists only when the user is a partner and their id equals MediktorApp's
      // current extern user id; otherwise the field stays null and getCount returns 2.
      if (this.externUser.isPartner() && this.externUser.getExternUserId().equals(MediktorApp.getInstance().getExternUserId())) {
         specialistDetailProductsFragment = new SpecialistDetailProductsFragment(externUser,true);
      }
   }

   public void setExternUser(ExternUserVO externUser){
      this.externUser = externUser;
      userDetailHistoryDataFragment.setExternUserId(externUser.getExternUserId());
      userDetailProfileDataFragment.updateData();
      // If the user now qualifies and no products fragment exists yet, one is created and
      // notifyDataSetChanged lets the pager show the third page; an existing fragment only
      // receives the new user.
      if (this.externUser.isPartner()  && this.externUser.getExternUserId().equals(MediktorApp.getInstance().getExternUserId())) {
         if (specialistDetailProductsFragment == null) {
            specialistDetailProductsFragment = new SpecialistDetailProductsFragment(externUser,true);
            notifyDataSetChanged();
         } else {
            specialistDetailProductsFragment.setExternUser(externUser);
         }
      }
   }

   /**
    * Position 0 is the profile, 1 the history and 2 the products; any other position returns null.
    */
   @Override public Fragment getItem(int position) {
      if(position == 0) return userDetailProfileDataFragment;
      else if(position == 1)  return userDetailHistoryDataFragment;
      else if(position == 2)  return specialistDetailProductsFragment;
      return null;
   }

   @Override public int getCount() {
      if (this.externUser.isPartner()  && this.externUser.getExternUserId().equals(MediktorApp.getInstance().getExternUserId())) {
         return 3;
      } else {
         return 2;
      }
   }

   @Override public CharSequence getPageTitle(int position) {
      // Each title is read only if its fragment exists, so a position whose fragment is null
      // yields an empty string.
      if(userDetailProfileDataFragment!=null &&  position == 0) return userDetailProfileDataFragment.getTitle() ;
      else if( userDetailHistoryDataFragment!=null && position == 1)  return userDetailHistoryDataFragment.getTitle();
      else if( specialistDetailProductsFragment!=null && position == 2)  return specialistDetailProductsFragment.getTitle() ;
      return "";
   }

   /**
    * The profile argument is ignored; the edit fragment reloads its own data through updateData.
    */
   public void refreshProfile(ExternUserVO profile) {
      if(userDetailProfileDataFragment != null) userDetailProfileDataFragment.updateData();
   }

   public void refreshHistory(HistoryVL history) {
      if(userDetailHistoryDataFragment != null) userDetailHistoryDataFragment.addItems(history);
   }

   /**
    * Ignores the product argument and sends the stored user to the products fragment again, if one
    * was created.
    */
   public void refreshProduct(ExternUserProductVO product) {
      if(specialistDetailProductsFragment != null) specialistDetailProductsFragment.setExternUser(externUser);
   }
}
