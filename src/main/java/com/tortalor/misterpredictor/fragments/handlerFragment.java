/*
 * Builds a tab strip over a ViewPager with one page per round. It uses league state that
 * leaguesFragment holds in static fields: title for the heading, totalRounds for the page count
 * and currentRound for the page shown first. Nothing comes through arguments, so those fields must
 * be set before this fragment's view is created.
 */
package com.tortalor.misterpredictor.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.adapters.handlerAdapter;
import com.tortalor.misterpredictor.mainActivity;

/**
 * One tab per round of the league chosen in leaguesFragment, opened on its current round. Pages
 * are 0-based while rounds are 1-based.
 */
public class handlerFragment extends Fragment {

    public handlerFragment() {
        // Required empty public constructor
    }
    public static handlerFragment newInstance() {
        handlerFragment fragment = new handlerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_handler, container, false);
        mainActivity.setTitleOrLogo(leaguesFragment.title, false);

        // The child fragment manager makes the round pages belong to this fragment, so they go
        // away when it does.
        handlerAdapter adapter = new handlerAdapter(getChildFragmentManager(), leaguesFragment.totalRounds);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.container);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);

        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        // Rounds map to pages by subtracting one: currentRound 5 opens page 4. A round of 0 gives
        // -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(leaguesFragment.currentRound - 1);

        mainActivity.initializeFav(mainActivity.league_id);
        return v;
    }
    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
