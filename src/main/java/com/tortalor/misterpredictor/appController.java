package com.tortalor.misterpredictor;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class appController extends Application {

    private static appController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static appController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // prototype gives null for a form it can't read, and has logged why: nothing is sent.
        if (request == null)
            return;
        if (requestQueue == null) {
            // With the system property misterpredictor.api (e.g. http://127.0.0.1:8080) every URL goes
            // to that scheme and host, path and query kept; without it URLs go out as written.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String api = System.getProperty("misterpredictor.api");
                    return api == null ? originalUrl : api + originalUrl.replaceFirst("^[A-Za-z]+://[^/?#]*", "");
                }
            }));
        }
        requestQueue.add(request);
    }
}
