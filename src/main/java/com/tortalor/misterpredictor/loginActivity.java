/*
 * Email and password sign-in through Firebase Authentication. A user who is already signed in
 * skips the form. Otherwise both fields must be non-empty before signIn runs, and a loading dialog
 * covers the request. Success goes to splashActivity with the static isLogin flag set, while
 * failure leaves the user on the form with a toast.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.tortalor.misterpredictor.classes.prototype;

public class loginActivity extends AppCompatActivity {

    // Read and reset by splashActivity: true sends it on to the signed-in branch.
    public static boolean isLogin = false;

    private Activity activity;
    private ProgressDialog pd;

    private Button btnLogin;
    private TextView txtEmail;
    private TextView txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Already signed in: go on at once
        if(FirebaseAuth.getInstance().getCurrentUser() != null){
            goToSplash();
            // The return skips the layout, so pd and the views are never created on this path and
            // nothing after it may touch them.
            return;
        }

        setContentView(R.layout.activity_login);
        pd = prototype.getLoadingDialog(activity, "Cargando..");

        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtPassword = (TextView) findViewById(R.id.txtPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validar data
                if(txtEmail.getText().toString().equals("") || txtPassword.getText().toString().equals("")){
                    // Only an empty string is refused; a field holding only spaces passes this
                    // check and goes on to sign-in.
                    prototype.toast(activity, "Ingrese correctamente los datos.");
                    return;
                }

                signIn();

            }
        });
    }

    private void signIn(){
        pd.show();
        // The listener is bound to this activity, so Firebase removes it when the activity stops,
        // and a reply arriving later does not touch pd or the views.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(txtEmail.getText().toString(), txtPassword.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // The dialog is dismissed before either branch runs, so it never outlives
                        // the request's outcome.
                        pd.dismiss();
                        if(task.isSuccessful()){
                            goToSplash();
                        }else{
                            prototype.toast(activity, "No se pudo iniciar sesion, verifique sus datos.");
                        }
                    }
                });
    }

    private void goToSplash(){
        // The flag is set before splashActivity starts, so it is already true when that screen
        // reads it.
        isLogin = true;
        prototype.intent(activity, splashActivity.class, true);
    }
}
