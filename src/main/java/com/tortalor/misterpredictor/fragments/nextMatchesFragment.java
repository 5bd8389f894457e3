/*
 * Shows the matches of one day as a vertical list of cards loaded from the server. newInstance
 * stores the day in the argument bundle, and onCreateView builds the list and its adapter over an
 * empty matchCardList before calling setMatches. setMatches posts the user id to a day-specific
 * endpoint and shows the spinner. The reply goes to addMatches, which turns each entry of "matchs"
 * into a matchCard, appends it to the shared list and notifies the adapter once. The host context
 * must implement OnFragmentInteractionListener, or onAttach throws.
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
import com.tortalor.misterpredictor.adapters.nextMatches2Adapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.matchCard;
import com.tortalor.misterpredictor.classes.prototype;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class nextMatchesFragment extends Fragment {

    private Activity activity;

    private ProgressBar pgbLoading;

    /**
     * Shared by reference with the adapter. addMatches appends to this same instance and then
     * notifies, so replacing it would leave the adapter drawing a stale list.
     */
    private List<matchCard> matchCardList;
    private nextMatches2Adapter adapter;

    private OnFragmentInteractionListener mListener;

    /**
     * The fragment must be created through this factory or given a "day" argument some other way,
     * because setMatches reads the day from getArguments() when the view is built.
     */
    public static nextMatchesFragment newInstance(String day) {
        nextMatchesFragment fragment = new nextMatchesFragment();
        Bundle args = new Bundle();
        args.putString("day", day);
        fragment.setArguments(args);
        return fragment;
    }

    public nextMatchesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_history layout, so that layout must hold the pgbLoading and
        // recycler_view ids looked up below.
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        this.activity = getActivity();

        pgbLoading = (ProgressBar) v.findViewById(R.id.pgbLoading);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager;

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // A fresh list on each view creation means coming back to the fragment reloads the day
        // instead of appending to the old cards.
        matchCardList = new ArrayList<>();
        adapter = new nextMatches2Adapter(getActivity(), matchCardList);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Called last so that the spinner and adapter the request touches already exist.
        setMatches();

        return v;
    }

    /**
     * Forwards the Uri to the host only while attached, because the listener is null before
     * onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked at attach time, so a host that does not implement the listener fails
        // at once rather than on the first forwarded click.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public appController app() {
        return appController.getInstance();
    }

    private void setMatches() {
        // The day becomes the last path segment, followed by a slash. For example, day "12" ends
        // the URL with "/matchs-date/12/".
        String URL = "https://api.predictor.example/misterpredictor/api/matchs-date/" + getArguments().getString("day") + "/";
        // The form-encoded body carries one field, user_id, taken from the stored user value under
        // "UID".
        String params = "user_id=" + prototype.getUserValue(activity, "UID");
        // The parsed JSON reply is handed to addMatches, which also deals with a null reply.
        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                addMatches(response);
            }
        });

        // The spinner is shown before the request is queued. addMatches hides it on a null reply,
        // after a full parse, and in the JSON error path.
        pgbLoading.setVisibility(View.VISIBLE);
        app().addToRequestQueue(sr);
    }

    private void addMatches(JSONObject json) {

        try {

            // A null reply only hides the spinner and leaves the list empty.
            if (null == json) {
                pgbLoading.setVisibility(View.GONE);
                return;
            }

            // If the "matchs" key is absent, this throws a JSONException whose message begins "No
            // value for", and the catch below treats it as no matches.
            JSONArray matches = json.getJSONArray("matchs");

            for (int i=0; i < matches.length(); i++) {

                JSONObject matchJSON = matches.getJSONObject(i);

                // Only league is optional, defaulting to "-". A missing key among the fields below
                // aborts the loop, and the cards built before it stay in the list.
                String league = "-";
                if (matchJSON.has("league")) {
                    league = matchJSON.getString("league");
                }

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

                String localID = matchJSON.getString("dteam1");
                String visitorID = matchJSON.getString("dteam2");

                matchCard match = new matchCard(league, date, local, visitor, localScore, visitorScore, localShield, visitorShield, prediction_local, prediction_visitor, league_id, match_id, status, prediction_status, localID, visitorID);

                matchCardList.add(match);
            }

            // The adapter is notified once after the loop rather than once per card.
            adapter.notifyDataSetChanged();
            pgbLoading.setVisibility(View.GONE);

        } catch (org.json.JSONException e) {
            prototype.log("AsyncTask:onPostExecute", "ERROR: " + e.toString());

            // A missing key means there are no matches; show the empty card
            final String tmp="org.json.JSONException: No value for";
            // The check relies on the exception text. A missing key gives "org.json.JSONException:
            // No value for matchs", which contains the prefix; other JSON errors, such as a wrong
            // type, do not contain it and are reported.
            pgbLoading.setVisibility(View.GONE);
            if (e.toString().contains(tmp)) {
                // One placeholder card is added per failed parse, after any cards already built
                // before the missing key.
                matchCard match_foo = new matchCard("foo", "null");
                matchCardList.add(match_foo);
                adapter.notifyDataSetChanged();
            }
            else {
                prototype.reportCrash(e);
            }

        } catch (IllegalArgumentException e) {
            prototype.reportCrash(e);
        } catch (Exception e) {
            prototype.reportCrash(e);
        }
    }
}
