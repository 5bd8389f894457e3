/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a content frame that starts on
 * leaguesFragment and is swapped by drawer choices or other activities. Static fields hold the
 * activity, the toolbar logo, the action bar and two menu items, so fragments can call the static
 * helpers for the title and the favourite-league star. Those helpers work only after onCreate and,
 * for the menu items, after onCreateOptionsMenu. Coins and points flow in a loop: a handler polls
 * the backend every 15 seconds, updateUserData writes the totals into the user's Firebase node,
 * and two value listeners push them to the menu and the drawer header.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.fragments.configurationFragment;
import com.tortalor.misterpredictor.fragments.groupFragment;
import com.tortalor.misterpredictor.fragments.handlerFragment;
import com.tortalor.misterpredictor.fragments.historyFragment;
import com.tortalor.misterpredictor.fragments.leaguesFragment;
import com.tortalor.misterpredictor.fragments.matchesFragment_League;
import com.tortalor.misterpredictor.fragments.matchesFragment_Team;
import com.tortalor.misterpredictor.fragments.profileFragment;
import com.tortalor.misterpredictor.fragments.rankingFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class mainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        leaguesFragment.OnFragmentInteractionListener,
        profileFragment.OnFragmentInteractionListener,
        configurationFragment.OnFragmentInteractionListener,
        historyFragment.OnFragmentInteractionListener,
        handlerFragment.OnFragmentInteractionListener,
        matchesFragment_Team.OnFragmentInteractionListener,
        matchesFragment_League.OnFragmentInteractionListener,
        rankingFragment.OnFragmentInteractionListener,
        groupFragment.OnFragmentInteractionListener{

    /**
     * Starts at -1; in this class it is only read, by the star's click listener, as the league to
     * toggle.
     */
    public static int league_id = -1;
    private Toolbar toolbar;
    private static ActionBar supportActionBar;
    private static ImageView logo;
    private View navView, drawerView;
    public static FragmentManager mainFragmentManager;
    private static Activity activity;
    private static MenuItem coins;
    private static MenuItem favLeague;
    /**
     * Becomes true once onCreateOptionsMenu has filled coins and favLeague; quitFavLeague checks
     * it so it never touches those items before the menu exists.
     */
    private static boolean isInitiated = false;
    /**
     * Mirrors whether the league now shown is a favourite; setFavLeague flips it before its
     * request is sent, and setIconToFav keeps it in step with the icon.
     */
    static boolean isFav = false;

    /**
     * A new handler and runnable are created on each onPause to end the process after a delay;
     * onResume cancels them, so the app exits only if it stays in the background.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Drives the 15-second polling loop; onDestroy clears all its callbacks so the loop stops with
     * the activity.
     */
    private Handler coinsHandler;

    /**
     * Both references point under users/<UID>, with UID read through prototype.getUserValue; the
     * listeners are kept in fields so onDestroy can detach them.
     */
    private DatabaseReference userCoinsFB;
    private DatabaseReference userPointsFB;
    private ValueEventListener userCoinsListener;
    private ValueEventListener userPointsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        logo = (ImageView) findViewById(R.id.main_logo);
        // Stored statically before anything else so the static helpers, and the Firebase and
        // request callbacks below, can use it as a Context.
        activity = this;
        prototype.currentActivity = this;

        //ToolBar creation
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        supportActionBar = getSupportActionBar();
        // Starts with the logo shown and the text title hidden; fragments switch this through the
        // same static method.
        setTitleOrLogo("", true);


        //Drawer Menu
        Fragment fragment= null;
        Class fragmentClass = leaguesFragment.class;
        try {
            // Built by reflection; if it throws, the crash is reported and fragment stays null.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            prototype.reportCrash(e);
        }
        //Replacing fragment with initial content
        mainFragmentManager = getSupportFragmentManager();
        // The first fragment is not added to the back stack, unlike the ones swapped in from the
        // drawer.
        mainFragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header is inflated here, and navView keeps it for the points text and for the
        // account views filled in by changeAccountData.
        View headerLayout = navigationView.inflateHeaderView(R.layout.main_nav_header);
        navView = headerLayout;

        //Firebase Coins
        userCoinsFB = FirebaseDatabase.getInstance().getReference("users/" + prototype.getUserValue(activity, "UID") + "/coins");
        userPointsFB = FirebaseDatabase.getInstance().getReference("users/" + prototype.getUserValue(activity, "UID") + "/points");
        //Listener and changes for points
        final TextView txtPoints = (TextView) navView.findViewById(R.id.txtPoints);
        // Fires once with the current value and again on every change, so points written by
        // updateUserData reach the header without further calls.
        userPointsListener = userPointsFB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String points = dataSnapshot.getValue(String.class);
                // A missing node reads as null; using "0" keeps changePoints from calling equals
                // on null and shows "0 Puntos".
                if(points == null) {
                    points = "0";
                }
                changePoints(txtPoints, points);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                prototype.log("void:userPointsFB", "Exception: " + databaseError.getMessage());
            }
        });
        //Handler for updating coins
        activateCoinsHandler();


        drawerView = findViewById(R.id.drawer_layout);

        // Fills the drawer header from the signed-in user; it needs navView, so it must follow the
        // header inflation.
        changeAccountData(FirebaseAuth.getInstance().getCurrentUser());
        // Sends this user's record to the backend once each time the activity is created.
        pushUserUpdatedData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);

        // Hidden until prepareFavLeague shows it on a league screen; a tap toggles the favourite
        // state of the league held in league_id.
        favLeague = menu.findItem(R.id.favLeague);
        favLeague.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setFavLeague(mainActivity.league_id);
                return true;
            }
        });
        favLeague.setVisible(false);

        coins = menu.findItem(R.id.userCoins);
        coins.setTitle("");
        // Detaches the listener from an earlier menu, so a rebuilt menu does not leave a second
        // listener writing into an old item.
        if (userCoinsListener != null)
            userCoinsFB.removeEventListener(userCoinsListener);
        // Fires at once with the stored value, then again on each Firebase write made by
        // updateUserData.
        userCoinsListener = userCoinsFB.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                changeCoins(coins, dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                prototype.log("void:userCoinsFB", "Exception: " + error.getMessage());
            }
        });
        // From here on quitFavLeague may touch coins and favLeague.
        isInitiated = true;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.userCoins:
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer entry either starts a separate activity, which leaves tmpFragment null, or
        // builds a fragment to swap into flContent.
        Fragment tmpFragment = null;
        boolean isLogOut = false;

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {

            case R.id.nav_next_matches:
                prototype.intent(this, nextMatchesActivity.class);
                break;
            case R.id.nav_history:
                prototype.intent(this, historyActivity.class);
                break;
            case R.id.nav_shield:
                tmpFragment = leaguesFragment.newInstance();
                break;
            case R.id.nav_ranking:
                tmpFragment = rankingFragment.newInstance();
                break;
            case R.id.nav_trophy:
                prototype.intent(this, awardsActivity.class);
                break;
            case R.id.nav_profile:
                tmpFragment = profileFragment.newInstance();
                break;
            case R.id.nav_config:
                tmpFragment = configurationFragment.newInstance();
                break;
            case R.id.nav_wallet:
                prototype.intent(this, purchasesActivity.class);
                break;
            // Logging out skips the fragment swap below; the drawer is still closed.
            case R.id.nav_logout:
                prototype.logOut(this);
                isLogOut = true;
                break;
        }

        if(!isLogOut){
            if(tmpFragment != null){
                // Swapped fragments go on the back stack under one tag, and quitFavLeague brings
                // back the coins item in place of the star, since a drawer screen is not a league
                // screen.
                mainFragmentManager.beginTransaction().replace(R.id.flContent, tmpFragment).addToBackStack("mainActivity").commit();
                quitFavLeague();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        int backStack = getFragmentManager().getBackStackEntryCount();
        // Pops one back stack entry when there is one; otherwise the activity handles Back as
        // usual.
        if(backStack == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public appController app(){
        return appController.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Used only in the log text; the 60000 ms delay below is that same one minute.
        int closingTime = 1;

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                prototype.log("Logic", "Closing app.");
                // Ends the whole process, not just this activity, unless onResume has cancelled
                // the callback first.
                System.exit(0);
            }
        };
        handler.postDelayed(runnable, 60000);
        prototype.log("Logic", "Handler initiated, closing app in " + closingTime + " minutes.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the coins polling loop; without this the runnable would keep re-posting itself
        // after the activity is gone.
        coinsHandler.removeCallbacksAndMessages(null);
        userPointsFB.removeEventListener(userPointsListener);
        if (userCoinsListener != null)
            userCoinsFB.removeEventListener(userCoinsListener);
        // Recreated (e.g. rotated), the new screen's onResume can't reach this closing runnable.
        if (isChangingConfigurations() && handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // handler is null until the first onPause, so the first resume has nothing to cancel.
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            prototype.log("Logic", "Runnable removed from Handler.");
        }
    }



    /**
     * Static so fragments can change the bar; it needs logo and supportActionBar, which onCreate
     * sets. With isLogo true, title is ignored and the text title is hidden.
     */
    public static void setTitleOrLogo(String title, boolean isLogo){
        if(isLogo){
            logo.setVisibility(View.VISIBLE);
            supportActionBar.setDisplayShowTitleEnabled(false);
        } else {
            logo.setVisibility(View.GONE);
            supportActionBar.setTitle(title);
            supportActionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Keeps isFav and the icon in sync: a filled star for true, an outlined star for false. It
     * needs favLeague from onCreateOptionsMenu.
     */
    public static void setIconToFav(boolean isFavorite) {
        isFav = isFavorite;
        if(isFavorite) {
            favLeague.setIcon(R.drawable.ic_star_white_24dp);
        } else {
            favLeague.setIcon(R.drawable.ic_star_border_white_24dp);
        }
    }

    /**
     * Switches the menu into league mode, with coins hidden and the star shown, then asks the
     * backend whether leagueId is a favourite for this user; the star changes only when the reply
     * arrives.
     */
    public static void prepareFavLeague(int leagueId) {
        coins.setVisible(false);
        favLeague.setVisible(true);

        //Server request
        String league_id = "league_id=" + leagueId;
        String user_id = "user_id=" + prototype.getUserValue(activity, "UID");
        String URL = "https://api.backend.example/misterpredictor/api/favorites/get/";
        String params = league_id + "&" + user_id;

        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isFavorite;
                    // The server sends the flag as a string; only "1" counts as a favourite, so
                    // "0" or any other text gives the outlined star.
                    if (response.getString("favorite").equals("1")) {
                        isFavorite = true;
                    } else {
                        isFavorite = false;
                    }
                    setIconToFav(isFavorite);
                } catch (JSONException e) {
                    prototype.reportCrash(e);
                }
            }
        });
        appController.getInstance().addToRequestQueue(sr);
    }

    /**
     * Toggles at once: isFav and the icon change before the request is queued, and the reply is
     * not inspected, so the star does not wait for the server.
     */
    public static void setFavLeague(int leagueId){
        //Server request
        String league_id = "league_id=" + leagueId;
        String user_id = "user_id=" + prototype.getUserValue(activity, "UID");
        String URL = "";

        // Example: with isFav true the remove endpoint is used and isFav becomes false; with
        // false, the add endpoint is used and it becomes true.
        if(isFav) {
            URL = "https://api.backend.example/misterpredictor/api/favorites/remove/";
            isFav = false;
        }else {
            URL = "https://api.backend.example/misterpredictor/api/favorites/add/";
            isFav = true;
        }
        //Result
        String params = league_id + "&" + user_id;
        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        });

        setIconToFav(isFav);
        appController.getInstance().addToRequestQueue(sr);
    }

    /**
     * Only delegates to prepareFavLeague.
     */
    public static  void initializeFav(int league_id) {
        prepareFavLeague(league_id);
    }

    /**
     * Returns the menu to its default state, with coins shown and the star hidden; it does nothing
     * until the menu has been built.
     */
    public static void quitFavLeague(){
        if(isInitiated) {
            coins.setVisible(true);
            favLeague.setVisible(false);
        }
    }



    //Change Account Data
    private void changeAccountData(FirebaseUser user) {

        // A null user leaves the header as it is and only shows a toast asking for a restart.
        if (user != null) {

            //Change UI
            ImageView imgUser = (ImageView) navView.findViewById(R.id.imgUser);
            TextView txtUser = (TextView) navView.findViewById(R.id.txtUser);
            ImageButton btnSettings = (ImageButton) navView.findViewById(R.id.btnSettings);

            //Change photo
            if(user.getPhotoUrl() == null) {
                // No photo, e.g. an e-mail account: the placeholder stays.
            } else if(user.getPhotoUrl().toString().contains("scontent.xx.fbcdn.net")) {
                // For photo URLs on that host, the uid of the last provider entry with id
                // facebook.com is used to build a picture URL with height 500 on the graph
                // service.
                String facebookUserId = null;
                for (UserInfo profile : user.getProviderData()) {
                    if(profile.getProviderId().equals("facebook.com")) {
                        facebookUserId = profile.getUid();
                    }
                }
                String photoUrl = "https://graph.facebook.com/" + facebookUserId + "/picture?height=500";
                Glide.with(activity).load(photoUrl).into(imgUser);
                prototype.userPhotoUrl = photoUrl;
            } else {
                String URL = user.getPhotoUrl().toString();
                // Any other photo URL has the size token s96-c replaced with s500-c; the chosen
                // URL is loaded with Glide and also stored in prototype.userPhotoUrl.
                String photoUrl = URL.replaceAll("s96-c", "s500-c");
                Glide.with(activity).load(photoUrl).into(imgUser);
                prototype.userPhotoUrl = photoUrl;
            }

            //Change name
            txtUser.setText(user.getDisplayName());
            prototype.userDisplayName = user.getDisplayName();
            prototype.userEmail = user.getEmail();

            //Button Listener
            btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the same configurationFragment as the drawer entry, but sets the title
                    // here and does not call quitFavLeague.
                    setTitleOrLogo("Configuracion", false);

                    mainFragmentManager.beginTransaction().replace(R.id.flContent, configurationFragment.newInstance()).addToBackStack("mainActivity").commit();

                    DrawerLayout drawer = (DrawerLayout) drawerView;
                    drawer.closeDrawer(GravityCompat.START);
                }
            });

        } else {
            prototype.toast(activity, "Ha ocurrido un error, por favor reiniciar la aplicacion.");
        }
    }

    //Coin change
    public void changeCoins(MenuItem coins, String userCoins){
        coins.setTitle("Monedas: " + userCoins);
    }
    public void changePoints(TextView points, String userPoints){
        // Example: "1" gives "1 Punto" and "12" gives "12 Puntos"; the check compares text, so
        // "01" gets the plural.
        points.setText(userPoints + " " + (userPoints.equals("1") ? "Punto" : "Puntos"));
    }

    //HTTP request for update user data
    public static void executeUserDataHandler(final Boolean onlyCoins) {
        //Create URL
        String URL = "https://api.backend.example/misterpredictor/api/users/get/";
        // Fetches the user's totals from the backend and passes the reply to updateUserData;
        // onlyCoins is handed on to decide whether the settings screen is refreshed too.
        String params = "user_id=" + prototype.getUserValue(activity, "UID");

        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                updateUserData(response, onlyCoins);
            }
        });
        appController.getInstance().addToRequestQueue(sr);
    }

    //Update user
    public static void updateUserData(JSONObject userJSON, Boolean onlyCoins) {
        // Example: the reply {"user":{"coins_total":"120","points":"7"}} writes "120" and "7"
        // under the user's Firebase node, and the listeners then show "Monedas: 120" and "7
        // Puntos". A reply without "user" only shows a toast.
        try {
            if(userJSON.has("user")) {
                JSONObject user = userJSON.getJSONObject("user");
                String coins_total = user.getString("coins_total");
                String points = user.getString("points");
                //set new user data in firebase
                prototype.setValuetoDB("users/" + prototype.getUserValue(activity, "UID") + "/coins", coins_total);
                prototype.setValuetoDB("users/" + prototype.getUserValue(activity, "UID") + "/points", points);

                // With onlyCoins false, configurationFragment is also refreshed through updateUI;
                // the polling loop passes true and skips it.
                if(!onlyCoins){
                    configurationFragment.updateUI(activity);
                }
            } else {
                prototype.toast(activity, "Ha ocurrido un error al intentar actualizar la informacion del usuario, porfavor reiniciar la app.");
            }
        } catch (JSONException e) {
            prototype.reportCrash(e);
        }
    }

    //Handler for coins update
    void activateCoinsHandler(){
        // coinsHandler keeps the handler so onDestroy can clear it; the local copy h lets the
        // runnable re-post itself.
        final Handler h = coinsHandler = new Handler();
        final int delay = 15000; //milliseconds
        Runnable r = new Runnable(){
            public void run(){
                executeUserDataHandler(true);
                prototype.log("Logic", "Coins updated.");
                // Re-posting from inside run repeats the poll every 15 seconds until the callbacks
                // are removed; the delay starts once the request is queued, not when the reply
                // arrives.
                h.postDelayed(this, delay);
            }
        };
        h.post(r);
    }

    //Update or push logged user's data
    void pushUserUpdatedData(){
        String URL = "https://api.backend.example/misterpredictor/api/users/add/";
        // The free-text values (country name, push token, display name and avatar) go through
        // prototype.encode before joining the form body; the user id, team id and iso code are
        // added as they are.
        String params = "user_id=" + prototype.getUserValue(activity, "UID") +
                "&team_id=" + prototype.getPreference(activity, "teamID") +
                "&isocode=" + prototype.getPreference(activity, "isocode") +
                "&countryName=" + prototype.encode(prototype.getPreference(activity, "countryName")) +
                "&token=" + prototype.encode(FirebaseInstanceId.getInstance().getToken()) +
                "&displayName=" + prototype.encode(prototype.getUserValue(activity, "name")) +
                "&avatar=" + prototype.encode(prototype.getUserValue(activity, "photo"));

        StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                prototype.log("app", "User succesfully updated in database.");
            }
        });
        app().addToRequestQueue(sr);
    }
}
