/*
 * Shows the prediction history as swipeable pages with a tab strip on top; historyFragmentAdapter
 * supplies the pages, and the strip is bound to the pager after the adapter is set. The up arrow
 * in the action bar closes the screen.
 */
package com.tortalor.misterpredictor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.tortalor.misterpredictor.adapters.historyFragmentAdapter;
import com.tortalor.misterpredictor.fragments.historyFragment;

public class historyActivity extends AppCompatActivity implements historyFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle("Pronosticos");
        historyFragmentAdapter adapter = new historyFragmentAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.container);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager.setAdapter(adapter);
        // The strip reads page titles from the pager's adapter, so setAdapter must run first.
        tabStrip.setViewPager(pager);

    }

    /**
     * Required by historyFragment.OnFragmentInteractionListener; the fragments' callbacks need no
     * handling here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
