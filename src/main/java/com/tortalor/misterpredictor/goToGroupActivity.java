/*
 * Joins the user to a ranking group using the code typed on screen. The button calls goToGroup
 * only when the field is not empty. goToGroup posts the stored UID, the encoded display name of
 * the signed-in user and the encoded code, and shows the loading dialog. getResponse handles the
 * reply: code "01" means success, which refreshes the ranking list and closes the screen; anything
 * else shows a retry message.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.fragments.rankingFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class goToGroupActivity extends AppCompatActivity {
    private Activity activity;
    private Button btnGoTo ;
    private TextView txtCode;
    private ProgressDialog pd ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_to_group);
        activity = this;
        pd = prototype.getLoadingDialog(activity, "Cargando..");
        btnGoTo =(Button)findViewById(R.id.btnGoTo);
        txtCode=(TextView)findViewById(R.id.txtCode);
        btnGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!txtCode.getText().toString().equals("")) {
                    goToGroup();
                }else{
                    prototype.toast(activity,"Ingrese correctamente el codigo.");
                }
            }
        });
    }

    public appController app() {
        return appController.getInstance();
    }
    private void getResponse(JSONObject json) {
        try{

            pd.dismiss();

            // Only "01" counts as joined; any other code leaves the screen open so the user can
            // correct the code and retry.
            if(json.getString("code").equals("01")){
                prototype.toast(this,"Suscrito exitosamente.");
                rankingFragment.setRanking();
                finish();
            }else{
                prototype.toast(this,"Ha ocurrido un error, intentelo de nuevo.");
            }

        }catch (JSONException ex){
            prototype.log("AsyncTask:onPostExecute", "ERROR: "+ex.toString());
            String str = "org.json.JSONException: No value for";
            // A reply missing an expected key is shown as no records; other JSON errors go to
            // crash reporting.
            if(ex.toString().contains(str)){
                prototype.toast(activity,"No se han encontrado registros.",true);
            }else{
                prototype.reportCrash(ex);
            }


        }
    }
    public void goToGroup(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String URL = "https://api.predictor.example/misterpredictor/api/rankings/adduser/";
        // Name and group code pass through prototype.encode because they are user text placed in a
        // form body, where an & or = would split the fields.
        String params = "user_id="+ prototype.getUserValue(activity,"UID")+"&user_name="+ prototype.encode(user.getDisplayName()) + "&group_id=" + prototype.encode(txtCode.getText().toString());
        StringRequest sr = prototype.getPostStringRequest(URL,params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                getResponse(response);
            }
        });

        pd.show();
        app().addToRequestQueue(sr);


    }
}
