/*
 * Pages a user's data across two or three tabs: a profile fragment, a history fragment and, when
 * the user is a partner whose id equals the app's own extern user id, a products fragment. The
 * fragments are created once in the constructor and kept in fields, so getItem, getPageTitle and
 * the refresh methods all reach the same instances. getCount re-checks the partner condition on
 * every call. For that reason setExternUser creates the products fragment on demand and calls
 * notifyDataSetChanged when the third tab first appears.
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
import com.zenrolia.mediktor.mediktorui.fragment.SpecialistDetailBasicDataFragment;
import com.zenrolia.mediktor.mediktorui.fragment.SpecialistDetailProductsFragment;
import com.zenrolia.mediktor.mediktorui.fragment.SpecialistDetailValuationsFragment;

public class UserDataViewPagerAdapter extends FragmentPagerAdapter {

   protected UserDetailProfileDataFragment userDetailProfileDataFragment;
   protected HistoryFragment userDetailHistoryDataFragment;
   protected SpecialistDetailProductsFragment specialistDetailProductsFragment;
   ExternUserVO externUser;

   private SpecialistDetailValuationsFragment specialistDetailValuationsFragment;
   private SpecialistDetailBasicDataFragment specialistDetailBasicDataFragment;

   public UserDataViewPagerAdapter(FragmentManager fm, ExternUserVO externUser){
      super(fm);
      this.externUser = externUser;
      userDetailProfileDataFragment = MediktorApp.getInstance().getNewInstance(UserDetailProfileDataFragment.class);
      userDetailProfileDataFragment.setExternUser(this.externUser);
      // Obligatory statement responses are checked right after the user is set on the profile
      // fragment; setExternUser and refreshProfile repeat this same order.
      userDetailProfileDataFragment.checkObligatoryStatementResponses();
      userDetailHistoryDataFragment = MediktorApp.getInstance().getNewInstance(HistoryFragment.class);
      if (this.externUser!=null) {
         userDetailHistoryDataFragment.setExternUserId(this.externUser.getExternUserId());
      }
      // The products fragment exists only for a partner viewing their own account, that is when
      // the user's id equals MediktorApp's current extern user id; otherwise the field stays null.
      if (this.externUser.isPartner() && this.externUser.getExternUserId().equals(MediktorApp.getInstance().getExternUserId())) {
         specialistDetailProductsFragment = new SpecialistDetailProductsFragment(this.externUser,true);
      }
   }

   public void setExternUser(ExternUserVO externUser){
      this.externUser = externUser;
      userDetailProfileDataFragment.setExternUser(this.externUser);
      userDetailHistoryDataFragment.setExternUserId(this.externUser.getExternUserId());
      userDetailProfileDataFragment.checkObligatoryStatementResponses();
      if (this.externUser.isPartner() && this.externUser.getExternUserId().equals(MediktorApp.getInstance().getExternUserId())) {
         // Created the first time the user qualifies, and notifyDataSetChanged lets the pager pick
         // up the count rising from 2 to 3; an existing fragment is only given the new user.
         if (specialistDetailProductsFragment == null) {
            specialistDetailProductsFragment = new SpecialistDetailProductsFragment(this.externUser,true);
            notifyDataSetChanged();
         } else {
            specialistDetailProductsFragment.setExternUser(this.externUser);
         }
      }
   }

   /**
    * Position 0 is the profile, 1 the history and 2 the products; any other position yields null,
    * and position 2 is reached only when getCount returns 3.
    */
   @Override public Fragment getItem(int position) {
      if(position == 0) return userDetailProfileDataFragment;
      else if(position == 1) return userDetailHistoryDataFragment;
      else if(position == 2) return specialistDetailProductsFragment;
      return null;
   }

   @Override public int getCount() {
      if (this.externUser.isPartner() && this.externUser.getExternUserId().equals(MediktorApp.getInstance().getExternUserId())) {
         return 3;
      } else {
         return 2;
      }
   }

   @Override public CharSequence getPageTitle(int position) {
      if(position == 0) return userDetailProfileDataFragment.getTitle() ;
      else if(position == 1)  return userDetailHistoryDataFragment.getTitle();
      else if(position == 2)  return specialistDetailProductsFragment.getTitle() ;
      return "";
   }

   /**
    * Sets the stored externUser on the profile fragment before handing it the new profile, then
    * rechecks obligatory responses; the profile argument itself is not kept by this adapter.
    */
   public void refreshProfile(ExternUserVO profile) {
      if(userDetailProfileDataFragment != null) {
         userDetailProfileDataFragment.setExternUser(externUser);
         userDetailProfileDataFragment.refreshData(profile);
         userDetailProfileDataFragment.checkObligatoryStatementResponses();
      }
   }

   public void refreshHistory(HistoryVL history) {
      if(userDetailHistoryDataFragment != null) userDetailHistoryDataFragment.addItems(history);
   }

   /**
    * The product argument is unused; the products fragment, if it exists, is simply given the
    * stored user again.
    */
   public void refreshProduct(ExternUserProductVO product) {
      if(specialistDetailProductsFragment != null) specialistDetailProductsFragment.setExternUser(externUser);
   }
}
