/*
 * Shows the match history for two teams whose local and visitor values come in as intent extras.
 * getObjects sets up the list and sends one POST request; the reply goes to addMatches, which
 * splits it into up to three groups. addJSONData turns each match into a matchCard, and the first
 * card of each group carries the group's heading.
 */
package com.tortalor.misterpredictor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.adapters.matchesHistoryAdapter;
import com.tortalor.misterpredictor.cards.matchCard;
import com.tortalor.misterpredictor.classes.prototype;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class matchesHistoryActivity extends AppCompatActivity {

    private matchesHistoryAdapter adapter;
    private List<matchCard> matchList;
    private ProgressDialog pd;
    /**
     * Set from the intent extras in getObjects and sent as the local and visitor request
     * parameters.
     */
    private String local, visitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matches_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Historial");
        // Created here, but shown only once the request is set up in getObjects; addMatches
        // dismisses it first, on success and on JSON failure alike.
        pd = prototype.getLoadingDialog(this, "Cargando..");
        getObjects();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public appController app(){
        return appController.getInstance();
    }

    void getObjects(){
        //Get data from previous activity
        local = getIntent().getStringExtra("local");
        visitor = getIntent().getStringExtra("visitor");

        //List
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //set orientation
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds this same list, so later additions followed by notifyDataSetChanged
        // appear without a new adapter.
        matchList = new ArrayList<>();
        adapter = new matchesHistoryAdapter(this, matchList);
        recyclerView.setAdapter(adapter);

        // Server request
        String URL = "https://api.backend.example/misterpredictor/api/matchs-record/all/";
        String params = "user_id=" + prototype.getUserValue(this, "UID") +
                "&local=" + local +
                "&visitor=" + visitor;

        //Request
        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                addMatches(response);
            }
        });
        //Loading dialog
        pd.show();

        app().addToRequestQueue(sr);
    }

    private void addMatches(JSONObject json) {
        try {
            pd.dismiss();
            // Without a "matchs" key nothing is added and the list stays empty, with no
            // placeholder card.
            if(json.has("matchs")) {
                JSONArray matchsArray = json.getJSONArray("matchs");
                for(int i = 0; i < matchsArray.length(); i++) {
                    JSONArray singleMatchsArray = matchsArray.getJSONArray(i);
                    // The index picks the heading: 0 and 1 are each team's recent matches, named
                    // from the "teams" entry at the same index, and 2 is the head-to-head list;
                    // any higher index is skipped. Example: matchs [[a,b],[c],[d,e]] adds five
                    // cards, with headings on a, c and d.
                    switch (i) {
                        case 0:
                            addJSONData("Últimos partidos - "
                                    + json.getJSONArray("teams").getJSONObject(0).getString("name"),
                                    singleMatchsArray);
                            break;
                        case 1:
                            addJSONData("Últimos partidos - "
                                            + json.getJSONArray("teams").getJSONObject(1).getString("name"),
                                    singleMatchsArray);
                            break;
                        case 2:
                            addJSONData("Últimos partidos entre ambos equipos",
                                    singleMatchsArray);
                            break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            pd.dismiss();
            prototype.log("AsyncTask:onPostExecute", "ERROR: " + e.toString());

            //Show a no-results card when a value is missing
            String tmp = "org.json.JSONException: No value for";
            // Only a missing-key error becomes a placeholder card, added after any cards already
            // added before the error; other JSON errors are reported as crashes.
            if(e.toString().contains(tmp)) {
                matchCard noResultsCard = new matchCard("foo", "null");
                matchList.add(noResultsCard);
                adapter.notifyDataSetChanged();
            } else {
                prototype.reportCrash(e);
            }
        }
    }

    void addJSONData(String above, JSONArray singleMatchsArray) throws JSONException {
        for(int x = 0; x < singleMatchsArray.length(); x++) {
            JSONObject singleMatch = singleMatchsArray.getJSONObject(x);
            String s;
            // Only the first card of a group carries the heading; the rest get the text "null" as
            // their heading.
            if(x == 0) {
                s = above;
            } else {
                s = "null";
            }
            String date = singleMatch.getString("date");
            String local = singleMatch.getString("local");
            String visitor = singleMatch.getString("visitor");
            String localScore = singleMatch.getString("local_goals");
            String visitorScore = singleMatch.getString("visitor_goals");
            String localShield =  singleMatch.getString("local_shield");
            String visitorShield =  singleMatch.getString("visitor_shield");
            String league_id = singleMatch.getString("league_id_unique");
            String match_id = singleMatch.getString("id");
            String status = singleMatch.getString("status");
            // These ids are not read from the reply, so empty strings are passed.
            String localID = "";
            String visitorID = "";
            String prediction_local = singleMatch.getString("prediction_local");
            String prediction_visitor = singleMatch.getString("prediction_visitor");
            String prediction_status = singleMatch.getString("prediction_status");
            matchList.add(new matchCard(s, date, local, visitor, localScore, visitorScore, localShield, visitorShield, prediction_local, prediction_visitor, league_id, match_id, status, prediction_status, localID, visitorID));
        }
    }

}
