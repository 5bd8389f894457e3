/*
 * Loads the user's predictions page by page for the status given at creation and shows them as
 * matchCard2 rows. onCreateView shows the progress bar and calls setMatches(1). setMatches posts
 * the user id, page and status, and addMatches turns each prediction and its match into a card. It
 * then appends a load card when the server reports a next page. historyAdapter is given this
 * fragment, and removeLoad drops the last row, which after such a page is that load card.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.adapters.historyAdapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.matchCard2;
import com.tortalor.misterpredictor.classes.prototype;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link historyFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link historyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class historyFragment extends Fragment {
  public historyFragment() {
  }

  private OnFragmentInteractionListener mListener;
  private List<matchCard2> matchCardList;
  private historyAdapter adapter;
  private Activity activity;
  private ProgressBar pgbLoading;
  /**
   * Overwritten for each prediction in addMatches; league starts null and is set on both branches
   * before each card is built.
   */
  String prediction_status,prediction_local,prediction_visitor,league_id,league = null;
  JSONObject predictionJSON ;
  String URL = "https://api.service.example/misterpredictor/api/predictions/get/";
  /**
   * current_page and next_page keep the latest page's pagination values; the rest are scratch
   * values reused for each row.
   */
  String date,localID,visitorID,localShield,visitorShield,local,visitor,localScore,visitorScore,match_id,status,next_page,current_page;
  StringRequest sr;
  RecyclerView recyclerView;

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment historyFragment.
   */
  public static historyFragment newInstance(String status) {
    historyFragment fragment = new historyFragment();
    Bundle args = new Bundle();
    // status is read back on every setMatches call and sent to the server unchanged.
    args.putString("status",status);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_history, container, false);
    activity = getActivity();
    pgbLoading = (ProgressBar ) v.findViewById(R.id.pgbLoading);
    recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setHasFixedSize(true);

    matchCardList = new ArrayList<>();
    // The adapter gets the same list object plus this fragment, so the public setMatches and
    // removeLoad can be called from it.
    adapter = new historyAdapter(getActivity(), matchCardList, this);
    recyclerView.setAdapter(adapter);

    // The bar stays visible until addMatches hides it after handling a response.
    pgbLoading.setVisibility(View.VISIBLE);
    setMatches(1);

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

  public appController app(){
    return appController.getInstance();
  }

  public void setMatches(int page) {
    // The first load asks for page 1; later pages are requested with the number passed in.
    String params = "user_id="+prototype.getUserValue(activity,"UID")+"&page="+page+"&status="+getArguments().getString("status");

    // sr is kept in a field and replaced on every call.
    sr = prototype.getPostStringRequest(URL,params,new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        // Any exception from addMatches, not only JSON ones, is caught here and shown as a toast
        // with its text.
        try{
          addMatches(response);
          Log.d("p2",""+response);
        }catch (Exception e){
          Toast.makeText(activity,""+e,Toast.LENGTH_SHORT).show();
          Log.e("Ero",""+e);
        }
      }
    });
    app().addToRequestQueue(sr);
  }

  void addMatches(JSONObject json){
    try {
      JSONObject pagination = json.getJSONObject("pagination");
      String total_values  = pagination.getString("total_values");

      // total_values arrives as a string, so zero is matched as the text 0, and the list then gets
      // one card built from the two-argument constructor with foo and null instead of predictions.
      if (total_values.equals("0")) {
        matchCard2 card = new matchCard2("foo","null");
        matchCardList.add(card);
        adapter.notifyDataSetChanged();
        pgbLoading.setVisibility(View.GONE);
      }else{
        // Read only when there are results; next_page is compared with the text true after the
        // loop.
        current_page = pagination.getString("current_page");
        next_page = pagination.getString("next_page");

        JSONArray predictionsJSONArray = json.getJSONArray("predictions");
        for (int i = 0; i < predictionsJSONArray.length(); i++) {
          predictionJSON = predictionsJSONArray.getJSONObject(i);
          league_id = predictionJSON.getString("league_id");
          JSONObject matchJSON = predictionJSON.getJSONObject("match");
          // placeholder league when the match has none
          if(matchJSON.has("league")){
            league = matchJSON.getString("league");
          }else{
            league = "TEMP";
          }

          //match values
          match_id = matchJSON.getString("id");
          status = matchJSON.getString("status");
          local = matchJSON.getString("local");
          visitor = matchJSON.getString("visitor");
          localShield = matchJSON.getString("local_shield");
          visitorShield = matchJSON.getString("visitor_shield");
          date = matchJSON.getString("date");
          localScore = matchJSON.getString("local_goals");
          visitorScore = matchJSON.getString("visitor_goals");

          //prediction values
          prediction_status = predictionJSON.getString("prediction_status");
          prediction_local = predictionJSON.getString("prediction_local");
          prediction_visitor = predictionJSON.getString("prediction_visitor");

          matchCard2 match = new matchCard2(
              league,
              date,
              local,
              visitor,
              localScore,
              visitorScore,
              localShield,
              visitorShield,
              prediction_local,
              prediction_visitor,
              league_id,
              match_id,
              status,
              prediction_status
          );
          // Team ids come from dteam1 and dteam2 and are set after construction, since the
          // constructor takes no team ids.
          match.setLocalID(matchJSON.getString("dteam1"));
          match.setVisitorID(matchJSON.getString("dteam2"));

          matchCardList.add(match);
          adapter.notifyDataSetChanged();
        }

        // For example, current_page 2 with next_page true appends a card built from 2 and true
        // after the page's rows; any other next_page value appends nothing.
        if(next_page.equals("true")) {
          matchCard2 loadCard = new matchCard2(current_page, "true");
          matchCardList.add(loadCard);
          adapter.notifyDataSetChanged();
        }

        adapter.notifyDataSetChanged();
        pgbLoading.setVisibility(View.GONE);
      }
      } catch (JSONException e) {
      prototype.log("AsyncTask:onPostExecute","ERROR: "+e.toString());
      String tmp = "org.json.JSONException: No value for";
      pgbLoading.setVisibility(View.GONE);
      // The bar is hidden first in both cases; a missing key is only logged and leaves the list as
      // it is, while other errors go to reportCrash.
      if(e.toString().contains(tmp)){
        Log.e("unfound","No se encontro registro");
        adapter.notifyDataSetChanged();
      }else{
        prototype.reportCrash(e);
      }
    }
  }

  /**
   * Removes the final row and does not notify the adapter, so callers must do that; the list must
   * not be empty, or remove(-1) throws IndexOutOfBoundsException.
   */
  public void removeLoad() {
    matchCardList.remove(matchCardList.size() -1);
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

}
