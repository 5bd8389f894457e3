/*
 * Shows, for each past round, the user who won it: onCreate wires the views and a spinner
 * listener, then fetches every round from the server. The reply arrives in addRounds, which keeps
 * only rounds carrying a named winner and fills two parallel lists: labels for the spinner and the
 * winner details. Picking a spinner entry reads the winner at the same position and shows name,
 * points and avatar. A loading dialog is shown before the request and dismissed once the reply is
 * parsed.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.tortalor.misterpredictor.classes.prototype;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class awardsActivity extends AppCompatActivity {
    ProgressDialog pd;
    Activity activity;
    List<String> labels;
    /**
     * Each entry is {displayName, avatar URL, points_total}, at the same index as its label in
     * labels, so a spinner position indexes it directly.
     */
    List<String[]> winners;
    Spinner spnData;
    CircleImageView imgUser;
    TextView txtUser;
    TextView txtPoints;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awards);
        activity=this;
        pd = prototype.getLoadingDialog(activity, "Cargando...");
        spnData=(Spinner) findViewById(R.id.spnData);
        imgUser=(CircleImageView)findViewById(R.id.imgUser);
        txtUser=(TextView)findViewById(R.id.txtUser);
        txtPoints=(TextView)findViewById(R.id.txtPoints);


        getSupportActionBar().setTitle("Premios");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spnData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // position indexes winners directly because addRounds adds a label and its winner
               // together; the spinner has items only after addRounds has filled both lists.
               String name=winners.get(position)[0];
               String avatar=winners.get(position)[1];
               String points=winners.get(position)[2];

                txtUser.setText(name);
                txtPoints.setText(points+" Puntos");

                Glide.with(activity).load(avatar).into(imgUser);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getAllRounds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public appController app() {
        return appController.getInstance();
    }
    private void getAllRounds() {
        String URL = "https://api.predictor.example/misterpredictor/api/rounds/all/";
        StringRequest sr=prototype.getStringRequest(URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                addRounds(response);
            }
        });

        pd.show();
        app().addToRequestQueue(sr);
    }
    private void addRounds(JSONObject json) {
        try{
            // Dismissed before parsing so the dialog closes whether parsing succeeds or throws.
            pd.dismiss();
            JSONArray list = json.getJSONArray("list");
            labels = new ArrayList<>();
            winners=new ArrayList<>();

            for (int i=0;i<list.length();i++){
                JSONObject tmpround = list.getJSONObject(i);
                if(tmpround.has("winner")) {
                    JSONObject winner = tmpround.getJSONObject("winner");
                    // Rounds whose winner displayName is the literal string "null" are skipped, so
                    // three rounds with one such winner give a two-item spinner.
                    if (!winner.getString("displayName").equals("null")) {
                        labels.add(tmpround.getString("label"));
                        winners.add(new String[]{winner.getString("displayName"),winner.getString("avatar"),winner.getString("points_total")});
                    }
                }
            }
            String[] s = new String[labels.size()];
            for(int i=0;i<labels.size();i++){
                s[i]=labels.get(i);
            }

                     prototype.setSpinnerData(activity,spnData,s);



        }catch (JSONException e){
            pd.dismiss();
            prototype.log("AsyncTask:onPostExecute", "ERROR: "+e.toString());
            String str = "org.json.JSONException: No value for";
            // A missing key in the reply produces this message and is treated as no data to show;
            // any other JSON error is reported as a crash.
            if(e.toString().contains(str)){
                prototype.toast(activity,"No se han encontrado registros.",true);
            }else{
                prototype.reportCrash(e);
            }

        }
    }
}
