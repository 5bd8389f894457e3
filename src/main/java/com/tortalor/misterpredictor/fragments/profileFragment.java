/*
 * Shows the signed-in user's profile. The photo, display name and email come from static values on
 * prototype; the coin and point totals and a list of ranking entries come from the server.
 * onCreateView sets the title, builds the list over rankingCardList, posts the user id to the
 * users endpoint and shows a loading dialog. The reply goes to setUserData, which fills the
 * totals, appends one rankingCard per "ranking" entry, passes the whole reply to
 * mainActivity.updateUserData and dismisses the dialog. onDestroyView dismisses the dialog as
 * well, so it closes whichever of the two runs first.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.adapters.profileRankingAdapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.rankingCard;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.mainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class profileFragment extends Fragment {

    private Activity activity;
    /**
     * Created again on each view creation. It is shown just before the request and dismissed by
     * setUserData or onDestroyView.
     */
    private ProgressDialog pd;
    private OnFragmentInteractionListener mListener;

    private profileRankingAdapter adapter;
    /**
     * Shared by reference with the adapter, so setUserData must append to this instance before
     * notifying.
     */
    private List<rankingCard> rankingCardList;
    private RecyclerView recycler;

    /**
     * Kept as fields because they are filled only when the reply arrives, unlike the name and
     * email views, which are set right away.
     */
    private TextView txtCoins;
    private TextView txtPoints;

    /**
     * Needs no arguments, since every input comes from prototype or from the server.
     */
    public static profileFragment newInstance() {
        profileFragment fragment = new profileFragment();
        return fragment;
    }

    public profileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_profile, container, false);

        // The title is set on every view creation, so returning to this screen restores it.
        mainActivity.setTitleOrLogo("Mi Perfil", false);

        activity = getActivity();
        pd = prototype.getLoadingDialog(activity, "Cargando..");

        ImageView imgUserPhoto = (ImageView) v.findViewById(R.id.imgUserPhoto);
        TextView txtUserDisplayName = (TextView) v.findViewById(R.id.txtUserDisplayName);
        TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);

        // Glide loads the photo asynchronously, tied to the host activity.
        Glide.with(activity).load(prototype.userPhotoUrl).into(imgUserPhoto);

        txtUserDisplayName.setText(prototype.userDisplayName);
        txtUserName.setText(prototype.userEmail);

        txtPoints = (TextView) v.findViewById(R.id.txtPoints);
        txtCoins = (TextView) v.findViewById(R.id.txtCoins);

        rankingCardList = new ArrayList<>();

        recycler = (RecyclerView) v.findViewById(R.id.recycler);
        recycler.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager mLayoutManager;

        mLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(mLayoutManager);
        adapter = new profileRankingAdapter(getActivity(), rankingCardList);
        recycler.setAdapter(adapter);

        String URL = "https://api.predictor.example/misterpredictor/api/users/get/";
        // Same form-encoded user_id body as the other screens, read from the stored "UID" value.
        String params = "user_id=" + prototype.getUserValue(activity, "UID");

        StringRequest sr = prototype.getPostStringRequest(URL, params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    setUserData(response);
                }
            }
        );

        // The dialog is shown just before queueing, so it covers the whole wait for the reply.
        pd.show();
        app().addToRequestQueue(sr);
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
        // A host without the listener interface fails at attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes later finds the dialog gone, not left on a destroyed screen.
        pd.dismiss();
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

    private void setUserData(JSONObject userJSON) {
        try {
            // A null reply only closes the dialog, and the totals keep their layout defaults.
            if (null == userJSON) {
                pd.dismiss();
                return;
            }

            // The keys "user", "coins_total", "points" and "ranking" are required. If only
            // "ranking" is missing, the totals are already set when the exception jumps to the
            // catch.
            JSONObject user = userJSON.getJSONObject("user");
            String coins_total = user.getString("coins_total");
            String points = user.getString("points");

            txtCoins.setText(coins_total);
            txtPoints.setText(points);

            JSONArray ranking = user.getJSONArray("ranking");

            // Each entry needs id, name, position and points as strings, and org.json returns
            // numeric values as their text. A missing key stops the loop, and the cards added so
            // far stay.
            for (int i=0; i < ranking.length(); i++) {
                JSONObject tmpRanking = ranking.getJSONObject(i);

                String rankingID = tmpRanking.getString("id");
                String rankingName = tmpRanking.getString("name");
                String rankingPosition = tmpRanking.getString("position");
                String rankingPoints = tmpRanking.getString("points");

                rankingCard card = new rankingCard(rankingID, rankingName, rankingPosition, rankingPoints);
                rankingCardList.add(card);
            }

            adapter.notifyDataSetChanged();
            // mainActivity receives the whole reply, not just the "user" object, once the list has
            // been refreshed.
            mainActivity.updateUserData(userJSON, false);
            pd.dismiss();

        } catch (org.json.JSONException e) {
            prototype.log("AsyncTask:onPostExecute", "ERROR: " + e.toString());

            // A missing key shows a "no records" toast and refreshes whatever was appended; any
            // other JSON error goes to crash reporting.
            final String tmp="org.json.JSONException: No value for";
            // Other JSONExceptions are reported. Either way the dialog is dismissed.
            if (e.toString().contains(tmp)) {
                prototype.toast(activity, "No se han encontrado registros.", true);
                adapter.notifyDataSetChanged();
            }
            else {
                prototype.reportCrash(e);
            }
            pd.dismiss();
        }
    }
}
