/*
 * Lets the user pick a country from a list loaded from the server, and stores the choice in local
 * preferences and under the user's node in the remote database. prepareCountries shows the loading
 * dialog and queues the request; setCountriesToCmb fills two parallel arrays, names for the
 * spinner and ISO codes, and restores the last saved position. The spinner listener tracks the
 * chosen index, and the button saves the name and code at that index. The static isTemporalChange
 * flag picks the flow: while false the next screen is teamActivity, while true the button reads
 * GUARDAR and the screen closes back to the configuration view.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.fragments.configurationFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class countryActivity extends AppCompatActivity {

    private ProgressDialog pd;
    private Spinner cmbCountry;
    private Activity activity;
    private int tmpPosition=-1;
    /**
     * Index of the current spinner choice, used for both countriesNames and countriesISOs because
     * the two are filled in step.
     */
    private int cmbPosition;
    private String[] countriesNames;
    private String[] countriesISOs;
    private String UID;

    /**
     * Static so it can be set before this activity starts; true means edit and return, and the
     * save handler clears it.
     */
    public static boolean isTemporalChange=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        activity = this;
        UID = prototype.getUserValue(activity, "UID");
        if(!isTemporalChange){
        }

        pd =prototype.getLoadingDialog(activity,"Cargando..");
        cmbCountry = (Spinner) findViewById(R.id.cmbCountry);
        cmbCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cmbPosition = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        prepareCountries();

        Button btnNext = (Button) findViewById(R.id.btnNext);
        if (isTemporalChange){
            btnNext.setText("GUARDAR");
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Countries not loaded (the request failed or the list came empty): nothing to save.
                if (countriesISOs == null || countriesISOs.length == 0)
                    return;

                pd.show();

                // The same code and name go to local preferences and to users/<UID>/isocode and
                // users/<UID>/countryName in the database.
                prototype.setPreference(activity, "isocode", countriesISOs[cmbPosition]);
                prototype.setPreference(activity, "countryName", countriesNames[cmbPosition]);
                prototype.setValuetoDB("users/" + UID + "/isocode", countriesISOs[cmbPosition]);
                prototype.setValuetoDB("users/" + UID + "/countryName", countriesNames[cmbPosition]);

                pd.dismiss();
                // Saved as text so setCountriesToCmb can reselect this index next time; for
                // example, "4" reselects the fifth country.
                prototype.setPreference(activity, "countryPosition", cmbPosition + "");
                if (!isTemporalChange) {
                    prototype.intent(countryActivity.this, teamActivity.class, true);
                } else {
                    // Cleared before closing so the next opening of this screen runs the setup
                    // flow unless the flag is set again.
                    isTemporalChange = false;
                    configurationFragment.updateUI(activity);
                    activity.finish();
                }
            }
        });
    }
    public appController app() {
        return appController.getInstance();
    }
    private void prepareCountries() {
        String URL = "https://api.predictor.example/misterpredictor/api/countries/all/";
        StringRequest sr = prototype.getStringRequest(URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setCountriesToCmb(response);
            }
        });

        pd.show();
        app().addToRequestQueue(sr);
    }
    private void setCountriesToCmb(JSONObject countriesJSON) {
        try {
            JSONArray countriesJSONArray = countriesJSON.getJSONArray("countries");

            List<String> countriesList = new ArrayList<String>();
            List<String> countriesISOList = new ArrayList<String>();

            for (int i = 0; i < countriesJSONArray.length(); i++) {
                JSONObject tmpCountry = countriesJSONArray.getJSONObject(i);
                // Name and code are added together so the same index reaches both in the arrays.
                if (tmpCountry.getString("name") != null && tmpCountry.getString("isocode") != null) {
                    countriesList.add(tmpCountry.getString("name"));
                    countriesISOList.add(tmpCountry.getString("isocode"));
                }
                countriesNames = countriesList.toArray(new String[countriesList.size()]);
                countriesISOs = countriesISOList.toArray(new String[countriesISOList.size()]);
                prototype.setSpinnerData(activity, cmbCountry, countriesNames);

                // The stored position is an index, so it selects the same country only if the
                // server returns the list in the same order.
                String countryPosition = prototype.getPreference(activity, "countryPosition");
                if (!countryPosition.equals(null) && !countryPosition.equals("")) {
                    int pos = Integer.parseInt(countryPosition);
                    cmbCountry.setSelection(pos);
                }
            }
        }
        catch (JSONException e) {
            prototype.reportCrash(e);
        }
        // Outside the try so the dialog opened in prepareCountries closes after both success and a
        // parse error.
        pd.dismiss();
    }
}
