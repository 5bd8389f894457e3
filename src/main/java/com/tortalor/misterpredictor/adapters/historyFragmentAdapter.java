package com.tortalor.misterpredictor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tortalor.misterpredictor.fragments.historyFragment;

public class historyFragmentAdapter extends FragmentPagerAdapter{
        public historyFragmentAdapter(FragmentManager fm) {
        super(fm);
        }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0–4 would return null, but getCount reports 5, so the pager only asks
        // for 0 to 4.
        historyFragment hf = null;
        switch (position)
        {
            case 0:
                hf = historyFragment.newInstance("all");
                break;
            case 1:
                hf = historyFragment.newInstance("1");
                break;
            case 2:
                hf = historyFragment.newInstance("2");
                break;
            case 3:
                hf = historyFragment.newInstance("3");
                break;
            case 4:
                hf = historyFragment.newInstance("4");
                break;
        }
        return hf;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Index order must stay aligned with getItem so each title names its fragment's filter.
        String tabTitle = null;
        switch (position)
        {
            case 0:
                tabTitle = "Todos";
                break;
            case 1:
                tabTitle = "Confirmados";
                break;
            case 2:
                tabTitle = "Ganados +3";
                break;
            case 3:
                tabTitle = "Ganados +1";
                break;
            case 4:
                tabTitle = "Perdidos";
                break;
        }
        return tabTitle;
    }
}
