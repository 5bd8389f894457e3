/*
 * Supplies a three-page pager of match lists: positions 0, 1 and 2 create a nextMatchesFragment
 * for "yesterday", "today" and "tomorrow", each with a matching Spanish tab title.
 */
package com.tortalor.misterpredictor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tortalor.misterpredictor.fragments.nextMatchesFragment;

public class nextMatchesAdapter extends FragmentPagerAdapter {

    public nextMatchesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // return fragment instance
        Fragment f = null;
        switch(position){
            case 0: f = nextMatchesFragment.newInstance("yesterday"); break;
            case 1: f = nextMatchesFragment.newInstance("today"); break;
            case 2: f = nextMatchesFragment.newInstance("tomorrow"); break;
        }
        return f;
    }

    @Override
    public int getCount() {
        // Must match the three cases in getItem and getPageTitle; any other position would return
        // null from both.
        return (3);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String t = null;
        switch(position){
            case 0: t = "Ayer"; break;
            case 1: t = "Hoy"; break;
            case 2: t = "Ma\u00f1ana"; break;
        }
        return t;
    }
}
