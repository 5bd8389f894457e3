/*
 * Screen for creating a group. The button handler checks that the name and description are not
 * empty, then createGroup posts them as a form-encoded request through the application's Volley
 * queue, along with the stored user id and the Firebase display name. A loading dialog is shown
 * before the request is queued. getResponse dismisses it, and on success it asks rankingFragment
 * to reload and closes the screen. Errors while reading the reply either show a toast or go to the
 * crash reporter.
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

public class newGroupActivity extends AppCompatActivity{

    private Activity activity;
    /**
     * Built once in onCreate. createGroup shows it and getResponse dismisses it, so both depend on
     * onCreate having run first.
     */
    private ProgressDialog pd;

    private Button btnCreate;
    private TextView txtName;
    private TextView txtDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        activity = this;
        pd = prototype.getLoadingDialog(activity,"Cargando..");

        btnCreate = (Button) findViewById(R.id.btnCreate);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDescription = (TextView) findViewById(R.id.txtDescription);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validar data
                if(txtName.getText().toString().equals("") || txtDescription.getText().toString().equals("")){
                    // Only fields that are exactly empty are rejected here; a name made only of
                    // spaces passes and is sent as typed.
                    prototype.toast(activity, "Ingrese correctamente los datos.");
                    return;
                }

                // Crear grupo realmente
                createGroup();

            }
        });

    }

    /**
     * Gives access to the application-wide controller whose request queue carries the group
     * request.
     */
    public appController app() {
        return appController.getInstance();
    }

    /**************************************************************************************************************************
     *
     * Callbacks
     *
     **************************************************************************************************************************/

    private void getResponse(JSONObject json) {
        try {
            pd.dismiss();
            // Success is decided only by the reply's "code" field being "01". Any other value
            // shows a retry message and keeps the form open so the user can submit again.
            if(json.getString("code").equals("01")){
                prototype.toast(this,"Agregado exitosamente.");
                // The ranking is reloaded through a static call before this screen closes.
                rankingFragment.setRanking();
                finish();
            }else{
                prototype.toast(this,"Ha ocurrido un error, intentelo de nuevo.");
            }
        }
        catch (JSONException ex) {
            prototype.log("AsyncTask:onPostExecute", "ERROR: " + ex.toString());
            // A missing key, such as no "code" field, raises a JSONException whose text starts
            // with this prefix; that case shows a no-records toast, while any other parse error is
            // sent to the crash reporter.
            String tmp = "org.json.JSONException: No value for";
            if (ex.toString().contains(tmp)) {
                prototype.toast(activity, "No se han encontrado registros.", true);
            } else {
                prototype.reportCrash(ex);
            }
        }
    }

    /**************************************************************************************************************************
     *
     * Class Methods
     *
     **************************************************************************************************************************/

    private void createGroup(){
        FirebaseUser fbuser = FirebaseAuth.getInstance().getCurrentUser();
        String URL = "https://api.service.example/misterpredictor/api/rankings/groupadd/";
        // Produces a body like user_id=…&user_name=…&name=…&description=…; the display name and
        // both typed fields pass through prototype.encode, while the stored UID is appended as is.
        // A signed-in Firebase user is required here, since getDisplayName is called on
        // getCurrentUser's result.
        String params = "user_id=" + prototype.getUserValue(activity,"UID") + "&user_name=" + prototype.encode(fbuser.getDisplayName()) + "&name=" + prototype.encode(txtName.getText().toString()) + "&description=" + prototype.encode(txtDescription.getText().toString());
        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                getResponse(response);
            }
        });
        // The dialog is shown before queuing so it is already visible when the asynchronous reply
        // reaches getResponse and dismisses it.
        pd.show();
        app().addToRequestQueue(sr);
    }

}
