/*
 * Supplies the glossary ViewPager with fragments held in a list, which set fills with a single
 * page, the disease dictionary fragment. Each page's title is the fragment's own getTitle.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.fragment.DictionaryEnfermedadesFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The glossary's pages, each titled by its fragment: the disease dictionary.
 */
public class GlosaryPagerAdapter extends FragmentStatePagerAdapter {

    protected List<GenericFragment> pages = new ArrayList<>();

    public GlosaryPagerAdapter(FragmentManager fragmentManager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        set();
    }

    /**
     * Adds the dictionary page only when the list is empty, so calling set again never duplicates
     * it.
     */
    public void set() {
        if (pages.isEmpty()) {
            pages.add(MediktorApp.getInstance().getNewInstance(DictionaryEnfermedadesFragment.class));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
