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

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.adapters.configurationAdapter;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.mainActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link configurationFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link configurationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class configurationFragment extends Fragment {
  private OnFragmentInteractionListener mListener;
  private configurationAdapter adapter;
  private String[] list;
  private Activity activity;

  public configurationFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment configurationFragment.
   */
  public static configurationFragment newInstance() {
    configurationFragment fragment = new configurationFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    activity = getActivity();
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_configuration, container, false);
    mainActivity.setTitleOrLogo("Configuracion", false);

    RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(mLayoutManager);

    list = new String[]{"1", "2", "3", "4"};
    adapter = new configurationAdapter(activity, list);
    recyclerView.setAdapter(adapter);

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

  public static void updateUI(Activity activity) {
    String UID =  prototype.getUserValue(activity,"UID");
    String teamID = prototype.getPreference(activity,"teamID");
    String isocode = prototype.getPreference(activity,"isocode");
    String countryName = prototype.getPreference(activity,"countryName");

    if(configurationAdapter.txtCountryConf != null){
      configurationAdapter.txtCountryConf.setText("Pa\u00eds - "+countryName);
      configurationAdapter.txtCountry.setText(countryName);
      configurationAdapter.txtTeam.setText(prototype.getPreference(activity,"teamName"));
    }

    String URL = "https://api.service.example/misterpredictor/api/users/update/";
    String params = "user_id="+ UID+ "&team_id="+ teamID+ "&isocode="+ isocode+ "&countryName="+ prototype.encode(countryName)+ "&token="+ prototype.encode(FirebaseInstanceId.getInstance().getToken()) + "&displayName="+ prototype.encode(prototype.getUserValue(activity,"name")) + "&avatar="+ prototype.encode(prototype.getUserValue(activity,"photo"));

    //USER DB
    prototype.setValuetoDB("users/"+UID+"/teamID",teamID);
    prototype.setValuetoDB("users/"+UID+"/isocode",isocode);
    prototype.setValuetoDB("users/"+UID+"/countryName",countryName);

    StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
      }
    });

    appController.getInstance().addToRequestQueue(sr);
  }

}
