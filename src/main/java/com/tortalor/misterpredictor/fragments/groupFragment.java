/*
 * Shows a ranking for one group, one round at a time. onCreateView builds the list and a loading
 * dialog, then getAllRounds fetches the rounds and addRounds fills the round spinner. Picking a
 * round calls getGroupList, which clears the list and posts the user, type, group id and round.
 * addList then fills the start and end labels and adds one groupCard per player. groupCardList is
 * shared with groupAdapter, so it is changed in place and each change is followed by
 * notifyDataSetChanged.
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.adapters.groupAdapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.groupCard;
import com.tortalor.misterpredictor.classes.prototype;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link groupFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link groupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class groupFragment extends Fragment {

  private Activity activity;
  private OnFragmentInteractionListener mListener;
  private groupAdapter adapter;
  /**
   * Same list object the adapter was built with; it is cleared and appended to, never replaced, so
   * the adapter keeps seeing the updates.
   */
  private List<groupCard> groupCardList;
  private TextView txtInicio;
  private TextView txtFin;
  /**
   * Shown by getGroupList; dismissed in addList, but in addRounds only when a key is missing.
   */
  private ProgressDialog pd;
  private Spinner spnRound;
  /**
   * Parallel arrays filled by addRounds at the same index: roundNames become the spinner labels,
   * roundValues holds what the selection listener sends as the round.
   */
  private String[] roundNames;
  private String[] roundValues;

  public groupFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment groupFragment.
   */
  public static groupFragment newInstance(String... values) {
    // Expects at least two values, the type and then the group id; fewer throws
    // ArrayIndexOutOfBoundsException, and extra values are ignored.
    groupFragment fragment = new groupFragment();
    Bundle args = new Bundle();
    args.putString("type", values[0]);
    args.putString("group_id", values[1]);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final View v = inflater.inflate(R.layout.fragment_group, container, false);
    activity = getActivity();

    // Created before any request so getGroupList can show it on the first selection.
    pd =  prototype.getLoadingDialog(activity ,"Cargando..");
    spnRound = (Spinner) v.findViewById(R.id.spnRound);
    txtInicio = (TextView) v.findViewById(R.id.txtInicio);
    txtFin = (TextView) v.findViewById(R.id.txtFin);

    RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(mLayoutManager);

    groupCardList = new ArrayList<>();
    adapter = new groupAdapter(activity, groupCardList);
    recyclerView.setAdapter(adapter);

    // getGroupList is only reached through the spinner listener below, so no ranking loads until a
    // round is selected.
    getAllRounds();

    spnRound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // position indexes roundValues, so it relies on the spinner entries being roundNames in
        // the same order.
        getGroupList(getArguments().getString("type"), getArguments().getString("group_id"), roundValues[position]);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    return v;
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

  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  /**
   * Shortcut to the shared request queue holder that both requests use.
   */
  public appController app(){
    return appController.getInstance();
  }
  private void getAllRounds() {
    String URL = "https://api.service.example/misterpredictor/api/rounds/list/";
    StringRequest sr = prototype.getStringRequest(URL, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            addRounds(response);
          }
        }
    );
    app().addToRequestQueue(sr);
  }
  private void getGroupList(String type, String group_id, String round) {
    // The old ranking is cleared and the adapter notified before the request goes out, so the list
    // is empty while the dialog shows.
    pd.show();
    groupCardList.clear();
    adapter.notifyDataSetChanged();
    String URL = "https://api.service.example/misterpredictor/api/rankings/list/";
    // Form-encoded body; type, group_id and round are appended as given, without encoding.
    String params = "user_id="+ prototype.getUserValue(activity,"UID") + "&type="+ type + "&group_id="+ group_id+ "&round="+ round;

    StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        addList(response);
      }
    });
    app().addToRequestQueue(sr);
  }
  private void addRounds(JSONObject json){
    try {
      // A response without a list key throws JSONException and ends up in the catch below.
      JSONArray list = json.getJSONArray("list");
      roundNames = new String[list.length()];
      roundValues = new String[list.length()];

      // For example, an entry with label A and round 7 puts A at roundNames[i] and 7 at
      // roundValues[i].
      for (int i = 0; i < list.length(); i++) {
        JSONObject round = list.getJSONObject(i);
        roundNames[i] = round.getString("label");
        roundValues[i] =  round.getString("round");
      }

      prototype.setSpinnerData(activity, spnRound, roundNames);
    }catch (JSONException e) {
      prototype.log("AsyncTask:onPostExecute","ERROR: "+e.toString());
      // JSONException messages with this text mean a key was missing and are treated as no data
      // with a toast; any other JSONException goes to reportCrash.
      String tmp = "org.json.JSONException: No value for";
      if(e.toString().contains(tmp)){
        prototype.toast(activity ,"No se han encontrado registros.", true);
        adapter.notifyDataSetChanged();
        pd.dismiss();
      }else{
        prototype.reportCrash(e);
      }
    }
  }
  private void addList(JSONObject json){
    try {
      // The round's start and end are written to the labels before the list is read, so a response
      // lacking list still updates them before reaching the catch.
      JSONObject round = json.getJSONObject("round");



      txtInicio.setText(round.getString("start"));
      txtFin.setText(round.getString("end"));
      JSONArray list = json.getJSONArray("list");
      // An empty list adds no cards, but the adapter is still notified and the dialog closed.
      if(list.length() > 0){
        for (int i = 0; i < list.length(); i++) {
          JSONObject player = list.getJSONObject(i);

          groupCard card = new groupCard(
              player.getString("rank"),
              player.getString("displayName"),
              player.getString("avatar"),
              player.getString("user_id"),
              player.getString("isocode"),
              player.getString("points_total")
          );

          groupCardList.add(card);
        }
      }
      adapter.notifyDataSetChanged();
      pd.dismiss();
    }catch (JSONException e) {
      prototype.log("AsyncTask:onPostExecute","ERROR: "+e.toString());
      String tmp = "org.json.JSONException: No value for";
      if(e.toString().contains(tmp)){
        prototype.toast(activity ,"No se han encontrado registros.", true);
        adapter.notifyDataSetChanged();
      }else{
        prototype.reportCrash(e);
      }
      // Dismissed in both branches, so a parse error of either kind still closes the dialog.
      pd.dismiss();
    }
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   * <p/>
   * See the Android Training lesson <a href=
   * "http://developer.android.com/training/basics/fragments/communicating.html"
   * >Communicating with Other Fragments</a> for more information.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }
}
