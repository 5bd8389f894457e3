/*
 * Entry screen shown only until the user presses Start once. introPrefManager stores the
 * first-launch flag, and both the skip path and the button open mainActivity through
 * prototype.intent.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.tortalor.misterpredictor.classes.introPrefManager;
import com.tortalor.misterpredictor.classes.prototype;

public class introActivity extends AppCompatActivity {

    private Activity activity;
    private introPrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        prefManager = new introPrefManager(activity);

        // The intro shows only on the first launch
        if(!prefManager.isFirstTimeLaunch()){
            prototype.intent(activity, mainActivity.class, true);
            // Returning here keeps the intro layout from being set when this activity is only
            // passing through.
            return;
        }

        setContentView(R.layout.activity_intro);

        Button btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before leaving, so every later launch takes the branch above.
                prefManager.setFirstTimeLaunch(false);
                prototype.intent(activity, mainActivity.class, true);
            }
        });
    }
}
