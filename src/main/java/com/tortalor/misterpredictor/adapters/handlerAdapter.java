/*
 * Pages one matchesFragment_League per round in a ViewPager, with totalRounds pages in all.
 */
package com.tortalor.misterpredictor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tortalor.misterpredictor.fragments.matchesFragment_League;

public class handlerAdapter extends FragmentPagerAdapter {

    private final int totalRounds;

    public handlerAdapter(FragmentManager mgr, int totalRounds) {
        super(mgr);
        this.totalRounds = totalRounds;
    }


    @Override
    public int getCount() {
        return(totalRounds);
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are 0-based and rounds 1-based: position 0 builds round 1 and is titled "POS: 1".
        return(matchesFragment_League.newInstance(position+1));
    }


    @Override
    public String getPageTitle(int position) {
        return("POS: "+(position+1));
    }


}
