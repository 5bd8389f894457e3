/*
 * Screen listing upcoming matches in a tabbed pager. nextMatchesAdapter supplies the pages, and
 * the tab strip is bound to the same ViewPager so tab taps and swipes stay in step. The action
 * bar's up arrow closes the screen.
 */
package com.tortalor.misterpredictor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.tortalor.misterpredictor.adapters.nextMatchesAdapter;
import com.tortalor.misterpredictor.fragments.nextMatchesFragment;

public class nextMatchesActivity extends AppCompatActivity  implements nextMatchesFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_matches);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Próximos partidos");

        // The strip builds its tabs from the pager's adapter, so the adapter is set on the pager
        // before tabs.setViewPager is called.
        nextMatchesAdapter adapter = new nextMatchesAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);

        // Opens on the page at index 1, the second tab, rather than the first.
        viewPager.setCurrentItem(1);

    }

    /**************************************************************************************************************************
     *
     * Menu Events
     *
     **************************************************************************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            // The up arrow enabled in onCreate finishes this activity and returns to the previous
            // screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Required by the fragment's listener interface; interactions reported by nextMatchesFragment
     * are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri){

    }
}
