/*
 * Shows the current round of matches for one team as cards. Unlike the league variant, it reads
 * the URL, name and title from leaguesFragment's static fields in onCreateView, so every rebuild
 * of the view picks up their values at that moment. setMatches posts the request with
 * round=current, and addMatches turns the matchs array into cards, each keeping its match's own
 * league name.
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
import com.tortalor.misterpredictor.adapters.matchAdapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.matchCard;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.mainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class matchesFragment_Team extends Fragment {

    private OnFragmentInteractionListener mListener;
    private Activity activity;
    private String nameData, urlData;
    private ProgressBar loading;
    private List<matchCard> matchCardList;
    private matchAdapter adapter;

    public static matchesFragment_Team newInstance() {
        matchesFragment_Team fragment = new matchesFragment_Team();
        return fragment;
    }
    public matchesFragment_Team() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_matches, container, false);
        // urlData must be set here, before setMatches below posts to it.
        urlData = leaguesFragment.urlDataFromMain;
        nameData = leaguesFragment.nameDataFromMain;
        activity = getActivity();
        loading = (ProgressBar) v.findViewById(R.id.loading);
        // Passes the shared title field, which starts as an empty string, to the activity's title
        // setter.
        mainActivity.setTitleOrLogo(leaguesFragment.title, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The list and adapter must exist before setMatches, since its callback appends to this
        // list and notifies this adapter.
        matchCardList = new ArrayList<matchCard>();
        adapter = new matchAdapter(getActivity(), matchCardList);
        recyclerView.setAdapter(adapter);
        mainActivity.executeUserDataHandler(true);
        setMatches();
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
    private void setMatches(){
        // round=current leaves the choice of round to the server; this fragment holds no round
        // number of its own.
        String params = "user_id="+prototype.getUserValue(activity, "UID")+"&round=current";

        StringRequest sr = prototype.getPostStringRequest(urlData, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                addMatches(response);
            }
        });
        // The spinner is shown before queueing; addMatches hides it on every path: a null
        // response, success or a JSONException.
        showLoading();
        app().addToRequestQueue(sr);
    }
    public void addMatches(JSONObject json){
        // A null response hides the spinner and leaves the list empty, without the placeholder
        // card.
        if(json==null) {
            dismissLoading();
            return;
        }
            try {
            JSONArray matchesJSONArray = json.getJSONArray("matchs");
            for(int i=0;i<matchesJSONArray.length();i++){
                JSONObject matchJSON = matchesJSONArray.getJSONObject(i);

                // Each card keeps its match's league name, or the shared name as a fallback; no
                // round or playoff label is applied here.
                String league; if(matchJSON.has("league")) league = matchJSON.getString("league"); else league = nameData;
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

                // Missing team ids stop parsing through the missing-key path, like any other
                // absent field.
                String localID = matchJSON.getString("dteam1");
                String visitorID = matchJSON.getString("dteam2");

                matchCard match = new matchCard(league,date, local, visitor, localScore, visitorScore, localShield, visitorShield, prediction_local, prediction_visitor, league_id, match_id, status, prediction_status, localID, visitorID);
                matchCardList.add(match);
            }
            // The adapter is notified before the spinner is hidden; if parsing stops partway, the
            // earlier cards remain in the list.
            adapter.notifyDataSetChanged();
            dismissLoading();
        } catch (JSONException e) {
            prototype.log("AsyncTask:onPostExecute","ERROR: " + e.toString());
            String tmp = "org.json.JSONException: No value for";
            dismissLoading();
            // An absent key adds a single placeholder card from the two-argument constructor, and
            // any other JSON error is sent to reportCrash.
            if(e.toString().contains(tmp)){
                matchCard noResultsCard = new matchCard("foo", "null");
                matchCardList.add(noResultsCard);
                adapter.notifyDataSetChanged();
            } else {
                prototype.reportCrash(e);
            }
        }
    }
    void showLoading(){loading.setVisibility(View.VISIBLE);}
    void dismissLoading(){loading.setVisibility(View.GONE);}
}
