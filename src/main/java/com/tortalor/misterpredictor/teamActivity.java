/*
 * Lets the user pick a country and then a team, and saves the choice both for first-time
 * registration and for a later team change. prepareCountries loads country and league pairs into
 * the first spinner. Each country selection fetches that league's teams into the second spinner.
 * The button writes the chosen team to the database and preferences and re-subscribes the push
 * topics. Parallel arrays indexed by spinner position link shown names to league ids, team ids and
 * shields, and the static isTemporalChange flag chooses between registering on the backend and
 * closing back to settings.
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class teamActivity extends AppCompatActivity {

    /**
     * When true, the button reads "GUARDAR" and a save closes this screen instead of registering.
     * It is reset to false after such a save.
     */
    public static boolean isTemporalChange = false;

    private Activity activity;
    private Spinner cmbCountry;
    private Spinner cmbTeam;
    private ProgressDialog pd;
    private String UID;

    /**
     * countriesNames[i] and countriesLeagues[i] describe the same country; both are replaced
     * together in setCountriesToCmb.
     */
    private String[] countriesNames;
    private String[] countriesLeagues;

    /**
     * These three arrays share indexes with the cmbTeam positions. They stay null until the first
     * team list arrives, which the click guard checks.
     */
    private String[] teams;
    private String[] teamsIDs;
    private String[] teamsShields;

    /**
     * Last positions chosen in the two spinners; -1 means nothing has been selected yet.
     * setTeamData compares tmpPositionCountry with the saved country to decide whether to restore
     * the saved team.
     */
    private int tmpPositionCountry = -1;
    private int tmpPositionTeam = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        activity = this;
        pd = prototype.getLoadingDialog(activity,"Cargando..");
        // UID forms the users/<UID>/... database paths and the user_id request parameter.
        UID = prototype.getUserValue(activity,"UID");

        cmbCountry = (Spinner) findViewById(R.id.cmbCountry);
        cmbTeam = (Spinner) findViewById(R.id.cmbTeam);

        prepareCountries();

        cmbCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the request, so setTeamData, which runs on the response, sees
                // which country the teams belong to.
                tmpPositionCountry = position;

                String URL = "https://api.backend.example/misterpredictor/api/teams/";

                // The league id at the same index as the selected name becomes the last path
                // segment; for example, league "7" gives .../api/teams/7/.
                URL += countriesLeagues[position] + "/";

                StringRequest sr = prototype.getStringRequest(URL, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        setTeamData(response);
                    }
                });
                // setTeamData dismisses this dialog on every path, including a null response.
                pd.show();
                app().addToRequestQueue(sr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cmbTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                tmpPositionTeam = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btnCompletar = (Button) findViewById(R.id.btnComplete);
        if(isTemporalChange)
            btnCompletar.setText("GUARDAR");

        btnCompletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int teamPosition = tmpPositionTeam;

                // Teams not loaded or none selected yet
                if (teamsIDs == null || teamPosition < 0 || teamPosition >= teamsIDs.length)
                    return;

                // Must run while the teamID preference still holds the old team, because it builds
                // the team topic name from that preference. If it ran after the setPreference
                // calls below, it would unsubscribe from the new team instead.
                desuscribeAll();

                prototype.setValuetoDB("users/"+UID+"/teamID", teamsIDs[teamPosition]);
                prototype.setValuetoDB("users/"+UID+"/teamName", teams[teamPosition]);

                prototype.setPreference(activity, "teamID", teamsIDs[teamPosition]);
                prototype.setPreference(activity, "teamName", teams[teamPosition]);
                prototype.setPreference(activity, "teamShield", teamsShields[teamPosition]);

                // Both positions are saved as strings so setCountriesToCmb and setTeamData can
                // preselect this team the next time the screen opens.
                prototype.setPreference(activity, "teamPosition", tmpPositionTeam+"");
                prototype.setPreference(activity, "teamCountryPosition", tmpPositionCountry+"");

                // Both branches re-subscribe the general, team and country topics. The country
                // topic uses the isocode preference, which this screen does not change.
                if(!isTemporalChange) {
                    FirebaseMessaging.getInstance().subscribeToTopic(prototype.channelGeneral);
                    prototype.setPreference(activity, "suscribedToGeneral", "true");

                    String channelTeam = "/topics/" + prototype.getPreference(activity, "teamID");
                    FirebaseMessaging.getInstance().subscribeToTopic(channelTeam);
                    prototype.setPreference(activity, "suscribedToTeam", "true");

                    String channelCountry = "/topics/" + prototype.getPreference(activity, "isocode");
                    FirebaseMessaging.getInstance().subscribeToTopic(channelCountry);
                    prototype.setPreference(activity, "suscribedToCountry", "true");

                    // Set before the backend reply arrives, so later logins skip the splash lookup
                    // even if this request never completes.
                    prototype.setPreference(activity, "registerSuccesfully", "true");

                    String teamID = prototype.getPreference(activity, "teamID");
                    String isocode = prototype.getPreference(activity, "isocode");
                    String countryName = prototype.getPreference(activity, "countryName");

                    String URL = "https://api.backend.example/misterpredictor/api/users/add/";
                    // countryName, the messaging token, the display name and the avatar pass
                    // through prototype.encode; user_id, team_id and isocode are sent as they are.
                    String params = "user_id=" + UID + "&team_id=" + teamID + "&isocode=" + isocode + "&countryName=" + prototype.encode(countryName)
                            + "&token=" + prototype.encode(FirebaseInstanceId.getInstance().getToken()) + "&displayName=" + prototype.encode(prototype.getUserValue(activity, "name"))
                            + "&avatar=" + prototype.encode(prototype.getUserValue(activity, "photo"));
                    StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response body is not examined; any reply that reaches this
                            // listener opens the intro screen.
                            finishRegister();
                        }
                    });
                    app().addToRequestQueue(sr);
                }
                else{

                    FirebaseMessaging.getInstance().subscribeToTopic(prototype.channelGeneral);
                    prototype.setPreference(activity, "suscribedToGeneral", "true");

                    String channelTeam = "/topics/" + prototype.getPreference(activity, "teamID");
                    FirebaseMessaging.getInstance().subscribeToTopic(channelTeam);
                    prototype.setPreference(activity, "suscribedToTeam", "true");

                    String channelCountry = "/topics/" + prototype.getPreference(activity, "isocode");
                    FirebaseMessaging.getInstance().subscribeToTopic(channelCountry);
                    prototype.setPreference(activity, "suscribedToCountry", "true");

                    // Reset here so a later opening of this screen defaults to the registration
                    // path.
                    isTemporalChange = false;

                    // Lets the settings screen show the new team before this activity closes.
                    configurationFragment.updateUI(activity);
                    activity.finish();
                }

            }
        });
    }

    public appController app(){
        return appController.getInstance();
    }

    /**
     * Each topic is left only when its flag says it was joined, and the flag is then set to
     * "false", so a second call does not unsubscribe again.
     */
    private void desuscribeAll(){
        if(prototype.getPreference(activity,"suscribedToGeneral").equals("true")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(prototype.channelGeneral);
            prototype.setPreference(activity, "suscribedToGeneral", "false");
        }


        if(prototype.getPreference(activity,"suscribedToTeam").equals("true")) {
            String channelTeam = "/topics/" + prototype.getPreference(activity, "teamID");
            FirebaseMessaging.getInstance().unsubscribeFromTopic(channelTeam);
            prototype.setPreference(activity, "suscribedToTeam", "false");
        }

        if(prototype.getPreference(activity,"suscribedToCountry").equals("true")) {
            String channelCountry = "/topics/" + prototype.getPreference(activity, "isocode");
            FirebaseMessaging.getInstance().unsubscribeFromTopic(channelCountry);
            prototype.setPreference(activity, "suscribedToCountry", "false");
        }
    }

    private void prepareCountries(){
        String URL = "https://api.backend.example/misterpredictor/api/countries/leagues/";
        StringRequest sr = prototype.getStringRequest(URL , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setCountriesToCmb(response);
            }
        });
        pd.show();
        app().addToRequestQueue(sr);
    }

    /**
     * Rebuilds both country arrays from the "countries" array, fills cmbCountry, and restores the
     * saved country position if one was stored. A selection change fires the country listener,
     * which then loads that country's teams.
     */
    private void setCountriesToCmb(JSONObject countriesJSON){
        try {
            JSONArray countriesJSONArray = countriesJSON.getJSONArray("countries");

            List<String> countriesList = new ArrayList<String>();
            List<String> countriesLeaguesList = new ArrayList<String>();

            for (int i = 0 ; i < countriesJSONArray.length() ; i++){
                JSONObject tmpCountry = countriesJSONArray.getJSONObject(i);
                // Name and league id are added together, so both lists keep the same length and
                // indexes.
                if (tmpCountry.getString("name") != null && tmpCountry.getString("league_id") != null) {
                    countriesList.add(tmpCountry.getString("name"));
                    countriesLeaguesList.add(tmpCountry.getString("league_id"));
                }
            }

                countriesNames = countriesList.toArray(new String[countriesList.size()]);
                countriesLeagues = countriesLeaguesList.toArray(new String[countriesLeaguesList.size()]);

                prototype.setSpinnerData(activity,cmbCountry,countriesNames);

                String teamCountryPosition = prototype.getPreference(activity,"teamCountryPosition");

                // An empty string means no team was ever saved, so the spinner keeps its default
                // selection.
                if(!teamCountryPosition.equals(null) && !teamCountryPosition.equals("")){

                    int pos = Integer.parseInt(teamCountryPosition);

                    cmbCountry.setSelection(pos);
                }

        } catch (JSONException e) {
            prototype.reportCrash(e);
        }
        // Runs after both success and a JSONException, so the dialog opened by prepareCountries is
        // closed either way.
        pd.dismiss();
    }

    /**
     * A null response only closes the dialog and leaves the previous team arrays in place.
     * Otherwise all three arrays are rebuilt from "teams" before the spinner is filled.
     */
    private void setTeamData(JSONObject teamJSON){
        if(teamJSON == null){
            pd.dismiss();
        }else{
            List<String> teamList = new ArrayList<String>();
            List<String> teamIDList = new ArrayList<String>();
            List<String> teamShieldList = new ArrayList<String>();

            try {
                JSONArray teamsJSONArray = teamJSON.getJSONArray("teams");

                for (int i = 0 ; i < teamsJSONArray.length() ; i++){
                    JSONObject tmpTeam = teamsJSONArray.getJSONObject(i);
                    teamList.add(tmpTeam.getString("nameShow"));
                    teamIDList.add(tmpTeam.getString("team_id"));
                    teamShieldList.add(tmpTeam.getString("shield"));
                }

                teams = teamList.toArray(new String[teamList.size()]);
                teamsIDs = teamIDList.toArray(new String[teamIDList.size()]);
                teamsShields = teamShieldList.toArray(new String[teamShieldList.size()]);

                prototype.setSpinnerData(activity,cmbTeam,teams);

                // For example, with teamCountryPosition "2" and teamPosition "5", choosing the
                // third country reselects the sixth team, while any other country leaves the
                // default selection.
                String teamPosition = prototype.getPreference(activity,"teamPosition");

                // The saved team is only picked again in the league it was saved with.
                if(!teamPosition.equals(null) && !teamPosition.equals("") && prototype.getPreference(activity,"teamCountryPosition").equals(tmpPositionCountry+"")){


                    int pos = Integer.parseInt(teamPosition);
                    cmbTeam.setSelection(pos);
                }

            } catch (JSONException e) {
                // A malformed entry stops the loop before the arrays are reassigned, so they keep
                // the values from the previous successful load.
                prototype.log("void:SetTeamData","Exception: "+e.getMessage());
                prototype.reportCrash(e);
            }
            pd.dismiss();
        }

    }

    /**
     * Reached only from the registration response in the click handler.
     */
    private void finishRegister(){
        prototype.intent(activity,introActivity.class,true);
    }
}
