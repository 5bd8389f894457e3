/*
 * Builds the home list of cards in a fixed order: the user's team's current-round match, then the
 * team itself, then every league grouped by category. onCreateView sets up the RecyclerView over
 * leagueCardList, shows the spinner and calls setHeader. Its POST response goes to addHeader,
 * which always ends in setLocalTeam; that adds the team card and calls setLeagues, whose response
 * goes to addLeagues. Each request is queued only after the previous step's card is added, which
 * is what keeps the order. The public static fields hold navigation data that the match fragments
 * read when they are created.
 */
package com.tortalor.misterpredictor.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.adapters.leagueAdapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.leagueCard;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.mainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class leaguesFragment extends Fragment  {

    private OnFragmentInteractionListener mListener;
    private Activity activity;
    private ProgressBar pgbLoading;

    /**
     * These static fields carry shared state between fragments. matchesFragment_League reads the
     * name and URL in onCreate, and matchesFragment_Team reads them plus title in onCreateView, so
     * they must hold the intended values before those fragments are created.
     */
    public static String nameDataFromMain;
    public static String urlDataFromMain;
    public static int currentRound=-1;
    public static int totalRounds=-1;
    public static String title="";

    private List<leagueCard> leagueCardList;
    private leagueAdapter leagueAdapter;

    public leaguesFragment() {
        // Required empty public constructor
    }
    public static leaguesFragment newInstance() {
        leaguesFragment fragment = new leaguesFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared match URL each time this fragment is created, so no URL left from an
        // earlier visit carries over.
        urlDataFromMain="";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leagues, container, false);
        mainActivity.setTitleOrLogo("", true);
        activity = getActivity();
        pgbLoading = (ProgressBar) v.findViewById(R.id.pgbLoading);
        //Inicializar RecyclerView y Adapter
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The list and adapter exist before any request is sent, because the response callbacks
        // append to this list and notify this adapter.
        leagueCardList = new ArrayList<leagueCard>();
        leagueAdapter = new leagueAdapter(getActivity(), leagueCardList);
        recyclerView.setAdapter(leagueAdapter);
        mainActivity.executeUserDataHandler(true);
        // The spinner stays visible through all three loads and is hidden only in addLeagues,
        // whether it gets a null response, a success or an error.
        pgbLoading.setVisibility(View.VISIBLE);
        setHeader();
        mainActivity.quitFavLeague();
        return v;
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    public appController app(){
        return appController.getInstance();
    }
    private void setHeader() {
        // Requests the match for the team ID held in preferences, with round=current and the UID
        // user value.
        String URL = "https://api.sportsdata.example/misterpredictor/api/matchs-team/"+getPreference("teamID")+"/";
        String params = "user_id="+prototype.getUserValue(activity, "UID")+"&round=current";
        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                addHeader(response);
            }
        });
        app().addToRequestQueue(sr);
    }
    private void setLocalTeam(){
        String teamURL = "https://api.sportsdata.example/misterpredictor/api/matchs-team/"+getPreference("teamID")+"/";
        // The team card reuses the team's match URL, gets an empty category label and has type
        // "local", matching the argument order used for league cards.
        leagueCard teamCard = new leagueCard(getPreference("teamName"), getPreference("teamShield"),teamURL, getPreference("teamName"), "", "local");
        leagueCardList.add(teamCard);
        leagueAdapter.notifyDataSetChanged();
        // Calling setLeagues only after the team card is added keeps every league card below it.
        setLeagues();
    }
    private void setLeagues(){
        String URL = "https://api.sportsdata.example/misterpredictor/api/leagues/all/";
        String params = "user_id="+prototype.getUserValue(activity, "UID");
        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                addLeagues(response);
            }
        });
        app().addToRequestQueue(sr);
    }
    /**
     * Only the first entry of the matchs array becomes a header card; a missing league key falls
     * back to "TEMP". On any JSONException the header card is skipped but setLocalTeam still runs,
     * so the rest of the list loads either way.
     */
    public void addHeader(JSONObject json){
        try {
            JSONArray matchesJSONArray = json.getJSONArray("matchs");
            // An empty matchs array makes this call throw with an index message rather than the
            // missing-key one, so it goes to reportCrash.
            JSONObject matchJSON = matchesJSONArray.getJSONObject(0);

            String league; if(matchJSON.has("league")) league = matchJSON.getString("league"); else league = "TEMP";
            String date = matchJSON.getString("date");
            String local = matchJSON.getString("local");
            String visitor = matchJSON.getString("visitor");
            String localScore = matchJSON.getString("local_goals");
            String visitorScore = matchJSON.getString("visitor_goals");
            String localShield = matchJSON.getString("local_shield");
            String visitorShield = matchJSON.getString("visitor_shield");
            String prediction_local = matchJSON.getString("prediction_local");
            String prediction_visitor = matchJSON.getString("prediction_visitor");
            String league_id = matchJSON.getString("league_id_unique");
            String match_id = matchJSON.getString("id");

            String status = matchJSON.getString("status");
            String prediction_status = matchJSON.getString("prediction_status");
            leagueCard match = new leagueCard(league,date, local, visitor, localScore, visitorScore, localShield, visitorShield, prediction_local, prediction_visitor, league_id, match_id, status, prediction_status);
            leagueCardList.add(match);
            leagueAdapter.notifyDataSetChanged();
            setLocalTeam();
        } catch (JSONException e) {
            prototype.log("AsyncTask:onPostExecute","ERROR: " + e.toString());
            // This text matches the message org.json uses when a key is absent, so a missing field
            // is treated as "no records": a toast is shown instead of reporting a crash.
            String tmp = "org.json.JSONException: No value for";
            if(e.toString().contains(tmp)){
                prototype.toast(activity, "No se han encontrado registros.", true);
                leagueAdapter.notifyDataSetChanged();
            } else {
                prototype.reportCrash(e);
            }
            // Without a header match (e.g. none this round) the team and the leagues still load.
            setLocalTeam();
        }
    }
    /**
     * Expects complete to be an array of categories, each with a label and a data array of
     * leagues, and adds one card per league; a null response only hides the spinner.
     */
    public void addLeagues(JSONObject json){
        if(json==null) {
            pgbLoading.setVisibility(View.GONE);
            return;
        }
        try {
            JSONArray complete = json.getJSONArray("complete");
            for(int i=0;i<complete.length();i++){
                JSONObject category=complete.getJSONObject(i);

                String categoryName = category.getString("label");
                JSONArray data = category.getJSONArray("data");
                for(int x=0;x<data.length();x++) {
                    JSONObject leagueJSON = data.getJSONObject(x);
                    String name = leagueJSON.getString("name");
                    String flag = leagueJSON.getString("flag");
                    // Packs the round data into the URL after the league id; for example, league
                    // id 7, current round 12 and 38 total rounds give .../matchs-current/7/~12~38.
                    String url = "https://api.sportsdata.example/misterpredictor/api/matchs-current/"+leagueJSON.getString("league_id_unique")+"/~"+leagueJSON.getString("current_round")+"~"+leagueJSON.getString("total_rounds");
                    // Only the exact string "1" counts as a flag; any other value is false.
                    boolean isFlag = leagueJSON.getString("isflag").equals("1");

                    leagueCard league;
                    // Only the first league of each category carries the category label and a
                    // category type. Later leagues get an empty label, and type "" when flagged or
                    // "local" when not.
                    if(x==0){
                        league = new leagueCard(name, flag, url, name, categoryName, isFlag ? "categoryFlag" : "categoryNoFlag");
                    } else {
                        league = new leagueCard(name, flag, url, name, "", isFlag ? "" : "local");
                    }
                    leagueCardList.add(league);
                }
            }
            // The adapter is notified once after all categories; if parsing fails partway, the
            // cards already added stay in the list.
            leagueAdapter.notifyDataSetChanged();
            pgbLoading.setVisibility(View.GONE);
        } catch (JSONException e) {
            prototype.log("AsyncTask:onPostExecute","ERROR: " + e.toString());
            String tmp = "org.json.JSONException: No value for";
            pgbLoading.setVisibility(View.GONE);
            if(e.toString().contains(tmp)){
                prototype.toast(activity, "No se han encontrado registros.", true);
                leagueAdapter.notifyDataSetChanged();
            } else {
                prototype.reportCrash(e);
            }
        }
    }
    /**
     * Relies on activity, which onCreateView sets before any caller of this runs.
     */
    public String getPreference(String key){return prototype.getPreference(activity, key);}
}
