/*
 * Lists rankings fetched from the server, requested with type=all. Two buttons open
 * newGroupActivity and goToGroupActivity. The host activity, loading dialog, adapter and card list
 * are static, so the static setRanking can refetch from outside the fragment. setRanking clears
 * the list, posts the user id, shows the dialog and passes the reply to addRankings, which appends
 * one rankingCard per entry, notifies and dismisses. Each onCreateView overwrites the static
 * state, so setRanking needs at least one view creation first and always works on the latest
 * view's list.
 */
package com.tortalor.misterpredictor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.adapters.rankingAdapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.rankingCard;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.goToGroupActivity;
import com.tortalor.misterpredictor.mainActivity;
import com.tortalor.misterpredictor.newGroupActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class rankingFragment extends Fragment {

    /**
     * Static so that the static setRanking and addRankings can reach them without an instance.
     * Each onCreateView overwrites them.
     */
    private static Activity activity;
    private static ProgressDialog pd;
    private OnFragmentInteractionListener mListener;

    private static rankingAdapter adapter;
    private static List<rankingCard> rankingCardList;

    private LinearLayout lnyCrear;
    private LinearLayout lnyIngresar;

    public static rankingFragment newInstance() {
        rankingFragment fragment = new rankingFragment();
        return fragment;
    }

    public rankingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ranking, container, false);

        // The title is set on every view creation, so returning to this screen restores it.
        mainActivity.setTitleOrLogo("Ranking", false);

        activity = getActivity();
        pd = prototype.getLoadingDialog(activity, "Cargando..");

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager mLayoutManager;

        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        // A fresh list is bound to a fresh adapter here. setRanking also clears it, so each fetch
        // replaces the cards instead of appending.
        rankingCardList = new ArrayList<>();
        adapter = new rankingAdapter(activity, rankingCardList);
        recyclerView.setAdapter(adapter);
        // The request starts before the click listeners are set. Volley delivers the reply on the
        // main thread, so it cannot arrive before this method returns.
        setRanking();

        lnyCrear = (LinearLayout) v.findViewById(R.id.lnyCrear);
        lnyIngresar = (LinearLayout) v.findViewById(R.id.lnyIngresar);

        // Both buttons launch their screen through prototype.intent, using the activity stored
        // above.
        lnyCrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prototype.intent(activity, newGroupActivity.class);
            }
        });

        lnyIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prototype.intent(activity, goToGroupActivity.class);
            }
        });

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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public appController app() {
        return appController.getInstance();
    }

    /**
     * Public and static so that other code can trigger a refresh. It assumes onCreateView has
     * already filled the list, dialog and activity. The clear is not shown to the adapter until
     * the reply arrives and notifies it.
     */
    public static void setRanking() {
        rankingCardList.clear();
        String URL = "https://api.predictor.example/misterpredictor/api/rankings/get/";
        // Adds type=all to the usual body; for example, user id 42 gives "user_id=42&type=all".
        String params = "user_id=" + prototype.getUserValue(activity, "UID") + "&type=all";

        StringRequest sr = prototype.getPostStringRequest(URL, params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    addRankings(response);
                }
            }
        );

        pd.show();
        appController.getInstance().addToRequestQueue(sr);
    }

    /**
     * Every entry needs id, name and description, which feed the three-argument rankingCard. A
     * missing key ends the loop and leaves earlier cards in place.
     */
    private static void addRankings(JSONObject json) {
        try {
            JSONArray ranking = json.getJSONArray("ranking");

            for (int i=0; i < ranking.length(); i++) {
                JSONObject rank = ranking.getJSONObject(i);

                rankingCard card = new rankingCard(rank.getString("id"), rank.getString("name"), rank.getString("description"));
                rankingCardList.add(card);
            }

            adapter.notifyDataSetChanged();

            // Dismisses only when the dialog is still showing, so a reply arriving after it was
            // closed does nothing extra.
            if (null != pd && pd.isShowing()) {
                pd.dismiss();
            }

        } catch (org.json.JSONException e) {
            prototype.log("AsyncTask:onPostExecute", "ERROR: " + e.toString());

            final String tmp="org.json.JSONException: No value for";

            // A missing key shows a "no records" toast, refreshes the cleared or partial list and
            // closes the dialog. Other JSON errors are only reported.
            if (e.toString().contains(tmp)) {
                prototype.toast(activity, "No se han encontrado registros.", true);
                adapter.notifyDataSetChanged();
                pd.dismiss();
            }
            else {
                prototype.reportCrash(e);
            }
        }
    }
}
