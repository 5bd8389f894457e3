/*
 * Shows one web page inside the app under its own action bar: the starting intent gives the bar
 * title in the extra "Title" and the address in the extra "URL", and the Up arrow closes the
 * screen.
 */
package com.tortalor.misterpredictor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InternalWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_web_view);

        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Keeps the pages opened from this one inside the app
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Up simply finishes, so the user returns to whichever activity started this one
                // and no parent screen is rebuilt.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
