/*
 * Routes the launch screen. After a login hand-off it either goes straight to the intro screen, or
 * asks the backend for the user's stored team, copies that team into preferences and the database,
 * joins three push topics and moves on. On a cold start it waits one second and opens the login
 * screen. loginActivity.isLogin selects between these paths. checkUserData is reached only through
 * the asynchronous POST response, so activity and UID must be set in onCreate before that request
 * is queued.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.classes.prototype;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class splashActivity extends AppCompatActivity {

    /**
     * Delay in seconds; it is multiplied by 1000 for Handler.postDelayed, so the value 1 gives a
     * 1000 ms wait.
     */
    private final int splashSeconds = 1;
    /**
     * Kept so the anonymous Volley listener and checkUserData can pass a context to the prototype
     * helpers.
     */
    private Activity activity;
    private String UID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        activity = this;

        if(loginActivity.isLogin){
            // The static flag is cleared at once, so the next launch of this screen takes the
            // timed route to login unless login sets it again.
            loginActivity.isLogin = false;
            UID = prototype.getUserValue(activity,"UID");

            // A "true" preference means an earlier run already finished registration, so the
            // backend lookup is skipped.
            if(prototype.getPreference(this,"registerSuccesfully").equals("true")) {
                prototype.intent(this, introActivity.class, true);
            }
            else{
                String URL = "https://api.backend.example/misterpredictor/api/users/get/";
                String params = "user_id="+UID;
                // The response arrives later on the listener, and this screen stays shown until
                // then.
                StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        checkUserData(response);
                    }
                });
                app().addToRequestQueue(sr);
            }

        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Go to next activity and close this
                    prototype.intent(splashActivity.this, loginActivity.class, true);
                }
            }, splashSeconds * 1000);
        }


    }

    public appController app(){
        return appController.getInstance();
    }

    /**
     * A code of "01" is treated as a user who already has a team. Its team and country fields are
     * saved under the same preference keys that teamActivity reads, and registration is marked
     * done. Any other code sends the user to country selection. Topic names are rebuilt from the
     * preferences just written, so those writes must come first.
     */
    public void checkUserData(JSONObject userJSON){
        try {
            if(userJSON.getString("code").equals("01")) {
                JSONObject tmpUser = userJSON.getJSONObject("user");
                String id = tmpUser.getString("team_id");
                String name = tmpUser.getString("team_name");
                String shield = tmpUser.getString("team_shield");
                String isocode = tmpUser.getString("isocode");
                String countryName = tmpUser.getString("countryName");

                prototype.setPreference(activity, "teamID", id);
                prototype.setPreference(activity, "teamName", name);
                prototype.setPreference(activity, "teamShield", shield);
                prototype.setPreference(activity, "isocode", isocode);
                prototype.setPreference(activity, "countryName", countryName);

                // indexOf gives -1 when the isocode is not in prototype.allCountriesISOCodes, and
                // "-1" is then stored as the position.
                int pos = Arrays.asList(prototype.allCountriesISOCodes).indexOf(isocode);
                prototype.setPreference(activity, "countryPosition", pos+"");

                // Only the team id, team name, isocode and country name go to the database; the
                // shield is kept in preferences only.
                prototype.setValuetoDB("users/"+UID+"/teamID", id);
                prototype.setValuetoDB("users/"+UID+"/teamName", name);
                prototype.setValuetoDB("users/"+UID+"/isocode", isocode);
                prototype.setValuetoDB("users/"+UID+"/countryName", countryName);

                prototype.setPreference(activity, "registerSuccesfully", "true");

                FirebaseMessaging.getInstance().subscribeToTopic(prototype.channelGeneral);
                prototype.setPreference(activity,"suscribedToGeneral","true");

                String channelTeam = "/topics/" + prototype.getPreference(activity,"teamID");
                FirebaseMessaging.getInstance().subscribeToTopic(channelTeam);
                prototype.setPreference(activity,"suscribedToTeam","true");

                String channelCountry = "/topics/" + prototype.getPreference(activity,"isocode");
                FirebaseMessaging.getInstance().subscribeToTopic(channelCountry);
                prototype.setPreference(activity,"suscribedToCountry","true");

                prototype.intent(activity,introActivity.class,true);

            }
            else{
                prototype.intent(activity,countryActivity.class,true);
            }

        } catch (JSONException e) {
            // A missing field stops the copy part-way, so preferences written before it remain,
            // and no screen is opened from here.
            prototype.log("void:checkUserData","Exception: "+e.getMessage());
            prototype.reportCrash(e);
        }
    }
}
