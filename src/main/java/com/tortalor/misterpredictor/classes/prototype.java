/*
 * Gathers static helpers shared by the screens: logging and crash reports, toasts, screen changes,
 * spinner filling, Firebase Realtime Database writes, Firebase Auth user lookup and sign-out, a
 * preferences file, a network check, a loading dialog, and Volley requests that hand back parsed
 * JSON. No instance is needed; the only state is the public static fields, such as the country
 * tables and currentActivity. Both sign-out paths, in getUserValue and logOut, sign out of
 * Firebase Auth, wipe the preferences file through clearPreferences and open the login screen.
 */
package com.tortalor.misterpredictor.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.loginActivity;
import com.google.firebase.crash.FirebaseCrash;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class prototype {

    /**
     * Three parallel tables of 24 entries: index i of allCountries, allCountriesISOCodes and
     * allCoutriesLeaguesID describes one country, e.g. index 9 is "España", "es" and league id 1.
     * Inserting or reordering in one array means doing the same in the other two.
     */
    public static String[] allCountries = {"Alemania","Argentina", "Bolivia","Brasil","Chile" ,"Colombia","Costa Rica","Ecuador", "El Salvador","España","Estados Unidos","Francia","Guatemala","Honduras","Inglaterra","Italia","Mexico","Nicaragua","Panama","Paraguay","Peru","Portugal","Uruguay","Venezuela"};
    public static String[] allCountriesISOCodes= {"de","ar", "bo","br","cl" ,"co","cr","ec","sv","es","us","fr","gt","hn","gb","it","mx","ni","pa","py","pe","pt","uy","ve"};
    public static int[] allCoutriesLeaguesID= {8, 525, 202, 24, 41, 50, 147, 43, 159, 1, 69, 16, 148, 67, 10, 7, 68, 167, 150, 51, 53, 19, 52, 131};

    /**
     * Shared by every caller through the static field, and null until something assigns it.
     */
    public static Activity currentActivity;
    /**
     * These three start as empty strings, not null.
     */
    public static String userPhotoUrl = "";
    public static String userDisplayName = "";
    public static String userEmail = "";

    public static String channelGeneral = "/topics/general";

    public static Boolean DevMode = true;


    /**
     * Writes at ASSERT, Android's highest priority, so the lines show even when lower levels are
     * filtered out.
     */
    public static void log(String tag, String txt){
        Log.println(Log.ASSERT, tag, txt);
    }


    public static void reportCrash(Exception ex){
        FirebaseCrash.report(ex);
    }


    /**
     * isLong picks LENGTH_LONG, otherwise LENGTH_SHORT; the two-argument form below is always
     * short.
     */
    public static void toast(Context context, String txt, boolean isLong){
        Toast.makeText(context, txt, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String txt){
        toast(context, txt, false);
    }

    /**
     * finish() runs after startActivity, so with closeCurrent the current screen leaves the back
     * stack and Back from next does not return to it.
     */
    public static void intent(Activity current, Class next, boolean closeCurrent){
        Intent intent = new Intent(current, next);
        current.startActivity(intent);
        if (closeCurrent)
            current.finish();
    }

    public static void intent(Activity current, Class next){
        intent(current, next, false);
    }

    /**
     * Entries show in array order, so spinner position i is data[i].
     */
    public static void setSpinnerData(Context context, Spinner spinner, String[] data){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private static com.google.firebase.database.FirebaseDatabase getDBInstance(){
        return com.google.firebase.database.FirebaseDatabase.getInstance();
    }

    private static com.google.firebase.database.DatabaseReference getDBRef(String fieldURL){
        com.google.firebase.database.DatabaseReference DBReference = getDBInstance().getReference(fieldURL);

        // A one-time listener on the path, removed once it has fired. It does nothing on data and
        // only logs cancellation errors.
        DBReference.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                log("void:getDBRef", "Exception: " + error.getMessage());
            }
        });

        return DBReference;
    }

    private static String getNewDBFieldKey (String fieldURL){
        // Create a new unique key for the field by specified url.
        com.google.firebase.database.DatabaseReference DBReference = getDBRef(fieldURL);
        // push() makes the key on the client without writing anything, and Firebase push keys sort
        // by creation time.
        return DBReference.push().getKey();
    }

    /**
     * With isNew the value goes under a fresh child, fieldURL + "/" + key, so nothing existing is
     * replaced. Otherwise setValue replaces whatever is at fieldURL, children included. The write
     * is asynchronous and its result is not checked.
     */
    public static void setValuetoDB(String fieldURL, Object value, boolean isNew){
        if (isNew){
            String key = getNewDBFieldKey(fieldURL);
            com.google.firebase.database.DatabaseReference DBReference = getDBRef(fieldURL + "/" + key);
            DBReference.setValue(value);
        }
        else {
            com.google.firebase.database.DatabaseReference DBReference = getDBRef(fieldURL);
            DBReference.setValue(value);
        }
    }

    public static void setValuetoDB(String fieldURL, Object value){
        setValuetoDB(fieldURL, value, false);
    }

    private static com.google.firebase.auth.FirebaseAuth getAuthInstance(){
        return com.google.firebase.auth.FirebaseAuth.getInstance();
    }

    /**
     * value picks the field: "UID", "name", "email", "photo" or "providerID". Any other string
     * gives null, as does a field the account lacks. value must not be null while a user is signed
     * in, since a switch on a null String throws NullPointerException.
     */
    public static String getUserValue(Activity activity, String value){
        String response = null;
        com.google.firebase.auth.FirebaseUser user = getAuthInstance().getCurrentUser();

        if (user != null) {

            switch (value) {

                case "UID":
                    response = user.getUid();
                    break;

                case "name":
                    response = user.getDisplayName();
                    break;

                case "email":
                    response = user.getEmail();
                    break;

                case "photo":
                    // An e-mail account has no photo: null, as for the other fields.
                    response = user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString();
                    break;

                case "providerID":
                    response = user.getProviderId();
                    break;

            }
        }else {

            // With no signed-in user the session is reset and login opened, but the calling screen
            // is not finished and null is still returned, so callers must handle null.
            getAuthInstance().signOut();
            clearPreferences(activity);

            toast(activity, "Ha ocurrido un error en su sesión, porfavor ingrese de nuevo.");
            intent(activity, loginActivity.class);

        }

        return response;
    }

    /**
     * Same file name and mode as introPrefManager's PREF_NAME, so both classes read and write one
     * file.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences("misterPredictor", Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key){
        // A missing key gives "", never null.
        return getSharedPreferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value){
        // apply() updates memory at once and writes to disk in the background.
        getSharedPreferences(context).edit().putString(key, value).apply();
        log("prototype", "Preference setted. | " + key + "=>" + value);
    }

    public static void clearPreferences(Context context){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Clears every key in the shared file, including introPrefManager's IsFirstTimeLaunch
        // flag, so isFirstTimeLaunch reads true again. commit() finishes the write before the
        // caller moves on to the login screen.
        editor.clear();
        editor.commit();
        log("prototype", "Preferences cleared.");
    }

    public static void logOut (final Activity activity){

        // runOnUiThread lets logOut be called from any thread, since the dialog must be built and
        // shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Advertencia");
                builder.setMessage("¿Realmente desea cerrar sesión?");

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the "SI" button reaches here. "NO" just dismisses the dialog. The
                        // signed-out screen is closed, so back from login does not return to it.
                        getAuthInstance().signOut();
                        clearPreferences(activity);
                        intent(activity, loginActivity.class, true);

                    }
                });

                builder.show();
            }
        });
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

            // False when there is no active network (getActiveNetworkInfo gives null) or when it
            // is not both connected and available.
            return (info != null && info.isConnected() && info.isAvailable());
    }

    /**
     * Returned without being shown; the caller shows and dismisses it, and setCancelable(true)
     * lets Back close it.
     */
    public static ProgressDialog getLoadingDialog(Activity activity, String loading){
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(loading);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    /**
     * A value for the paramsString of getPostStringRequest: "&", "=" and the like are
     * percent-encoded, and a missing value (null) goes empty.
     */
    public static String encode(String value){
        // Every Java platform must support UTF-8, so the catch is not expected to run; e.g. "a&b"
        // encodes to "a%26b".
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * paramsString must be "key=value" pairs joined by "&", e.g. "a=1&b=2" gives {a=1, b=2}, with
     * each value percent-encoded (see encode) and "a=" giving an empty value. A duplicate key keeps
     * its last value. Text after a second "=" in a pair is dropped.
     */
    public static StringRequest getPostStringRequest(final String URL, final String paramsString, final Response.Listener<JSONObject> responseListener) {
        StringRequest request = null;
        try {
            final Map<String, String> params = new HashMap<>();
            // paramsString must not be null, or split throws NullPointerException, which the catch
            // below does not handle. For example "id=7&name=a%26b" gives {id=7, name=a&b}.
            for (String pairs : paramsString.split("&")) {
                // A pair with no "=" or a broken "%" escape throws here. The exception is reported
                // and the method returns null, so callers must check before queueing.
                params.put(pairs.split("=", -1)[0], URLDecoder.decode(pairs.split("=", -1)[1], "UTF-8"));
            }

            log("POST", "URL: "+ URL + paramsString);
            log("POST", "params: "+ paramsString);

            // getParams below supplies the parsed map as the form body. With
            // DEPRECATED_GET_OR_POST, Volley sends a POST when that map has entries.
            request = new StringRequest(Request.Method.DEPRECATED_GET_OR_POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The body must be a JSON object; anything else throws
                                // JSONException, only its message is logged, and responseListener
                                // is not called.
                                JSONObject jsonObject = new JSONObject(response);
                                getBodyContentType();
                                responseListener.onResponse(jsonObject);
                                Log.d("prrrrr", response);
                            }catch (JSONException e) {
                                log("onResponse", e.getMessage());
                                Log.d("erroror", e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only logs; responseListener gets nothing on failure.
                            // NoConnectionError is tested before NetworkError because Volley's
                            // NoConnectionError extends NetworkError and would otherwise be logged
                            // as NetworkError.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                log("onErrorResponse", "TimeoutError or NoConnectionError");
                            } else if (error instanceof AuthFailureError) {
                                log("onErrorResponse", "AuthFailureError");
                            } else if (error instanceof ServerError) {
                                log("onErrorResponse", "ServerError");
                            } else if (error instanceof NetworkError) {
                                log("onErrorResponse", "NetworkError");
                            } else if (error instanceof ParseError) {
                                log("onErrorResponse", "ParseError");
                            }
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

        }catch (IndexOutOfBoundsException | IllegalArgumentException | UnsupportedEncodingException e){
            reportCrash(e);
        }
        return request;
    }

    public static String getBodyContentType(){
        return "application/json; charset=utf-8";
    }

    /**
     * Nothing is parsed while building, so unlike getPostStringRequest the result is never null;
     * any query string must already be part of URL.
     */
    public static StringRequest getStringRequest(final String URL, final Response.Listener<JSONObject> responseListener) {

        log("GET", "URL: "+ URL);

        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same handling as the POST path: the body must parse as a JSON
                            // object, errors are only logged, and responseListener runs only on
                            // success.
                            JSONObject jsonObject = new JSONObject(response);
                            responseListener.onResponse(jsonObject);
                        } catch (JSONException e) {
                            log("onResponse", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            log("onErrorResponse", "TimeoutError or NoConnectionError");
                        } else if (error instanceof AuthFailureError) {
                            log("onErrorResponse", "AuthFailureError");
                        } else if (error instanceof ServerError) {
                            log("onErrorResponse", "ServerError");
                        } else if (error instanceof NetworkError) {
                            log("onErrorResponse", "NetworkError");
                        } else if (error instanceof ParseError) {
                            log("onErrorResponse", "ParseError");
                        }
                    }
                }
        );
        return request;
    }
}
