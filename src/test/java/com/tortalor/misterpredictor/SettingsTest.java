/*
 * Exercises the settings screen of the main activity, opened from the drawer entry or the header's
 * gear button as a RecyclerView of four cards. The cards' rows lead to the country and team
 * pickers, the notification-topic switches, in-app web pages and outside intents. Picker changes
 * are checked on the backend by fetching the user through users/get. Topic changes are checked
 * through FirebaseMessaging's topic list and the stored preferences. The h2000dp qualifier gives a
 * screen tall enough for all four cards to be laid out as children, which cards() needs. The
 * static isTemporalChange flags are reset after each test because they outlive any one activity.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tortalor.misterpredictor.adapters.configurationAdapter;
import com.tortalor.misterpredictor.classes.prototype;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 17: settings. */
@Config(qualifiers = "h2000dp")
public class SettingsTest extends AppHost {

    /** The user as the backend keeps it (users/get), null when unknown. */
    static JSONObject user(String uid) {
        // Gives null when the answer carries no user object.
        return api("users/get", "user_id=" + uid).optJSONObject("user");
    }

    /** The settings' four cards, once shown. */
    static View[] cards(mainActivity main) {
        // Checking the adapter type as well as the count means four children from another adapter
        // on the same list do not pass.
        waitFor(() -> list(main).getAdapter() instanceof configurationAdapter && list(main).getChildCount() == 4);
        RecyclerView list = list(main);
        // Cards are taken by position: 0 holds country and team, 1 the topic switches, 2 the pages
        // and contact rows, 3 the developer row.
        return new View[]{list.getChildAt(0), list.getChildAt(1), list.getChildAt(2), list.getChildAt(3)};
    }

    private static RecyclerView list(mainActivity main) {
        // Looked up inside the flContent container, so only a recycler_view shown there is
        // matched.
        return main.findViewById(R.id.flContent).findViewById(R.id.recycler_view);
    }

    @After
    public void resetTemporalChange() {
        // Both flags are cleared so that a test that leaves one set cannot change how the next
        // test's pickers behave.
        countryActivity.isTemporalChange = teamActivity.isTemporalChange = false;
    }

    @Test
    public void drawerSettingsChangeCountryAndTeam() throws Exception {
        mainActivity main = DrawerScreensTest.main("ajustes.uno@correo.example");
        String uid = prototype.getUserValue(main, "UID");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_config, 0);
        View[] cards = cards(main);
        assertTrue(texts(cards[0]).containsAll(Arrays.asList("Alemania", "Atletico Rhin")));
        assertTrue(texts(cards[1]).contains("País - Alemania"));

        cards[0].findViewById(R.id.lnyCountry).performClick();
        countryActivity country = follow(countryActivity.class);
        assertTrue(texts(country).contains("GUARDAR"));
        Spinner countries = country.findViewById(R.id.cmbCountry);
        // The spinner fills asynchronously. Index 1 is the entry the checks below expect to become
        // Argentina, isocode ar.
        waitFor(() -> countries.getCount() == 3);
        countries.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        country.findViewById(R.id.btnNext).performClick();
        assertTrue(country.isFinishing());
        // On this path the change is not temporary, so the flag stays false and the choice is
        // expected to reach the backend.
        assertFalse(countryActivity.isTemporalChange);
        // The backend update is asynchronous, so users/get is polled until countryName changes
        // before isocode is checked.
        waitFor(() -> "Argentina".equals(user(uid).getString("countryName")));
        assertEquals("ar", user(uid).getString("isocode"));

        cards[0].findViewById(R.id.lnyTeam).performClick();
        teamActivity team = follow(teamActivity.class);
        Spinner teams = team.findViewById(R.id.cmbTeam);
        waitFor(() -> teams.getCount() == 4);
        teams.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        team.findViewById(R.id.btnComplete).performClick();
        assertTrue(team.isFinishing());
        waitFor(() -> "1002".equals(user(uid).getString("team_id")));
        assertEquals("Union Baviera", user(uid).getString("team_name"));
        // The list must be exactly general, the new team and the new country, in that order, so no
        // topic of the previous team or country may remain.
        assertEquals(Arrays.asList("/topics/general", "/topics/1002", "/topics/ar"), Arrays.asList(FirebaseMessaging.getInstance().getTopics().toArray()));
        // The cards array still holds the same views, so their text must refresh in place once the
        // pickers finish.
        assertTrue(texts(cards[0]).containsAll(Arrays.asList("Argentina", "Union Baviera")));
        assertTrue(texts(cards[1]).contains("País - Argentina"));
    }

    @Test
    public void gearSettingsSwitchTopicsAndOpenPages() {
        mainActivity main = DrawerScreensTest.main("ajustes.dos@correo.example");
        // Preferences and subscriptions are set together so the switches start as general on, team
        // on and country off, matching the topic list.
        prototype.setPreference(main, "suscribedToGeneral", "true");
        prototype.setPreference(main, "suscribedToTeam", "true");
        FirebaseMessaging.getInstance().subscribeToTopic(prototype.channelGeneral);
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/1001");
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btnSettings).performClick();
        View[] cards = cards(main);

        Switch general = cards[1].findViewById(R.id.schGeneral), team = cards[1].findViewById(R.id.schTeam), country = cards[1].findViewById(R.id.schCountry);
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(general.isChecked(), team.isChecked(), country.isChecked()));
        general.performClick();
        country.performClick();
        // Each switch click changes both the topic list and its preference at once; no save step
        // is involved.
        assertEquals(Arrays.asList("/topics/1001", "/topics/de"), Arrays.asList(FirebaseMessaging.getInstance().getTopics().toArray()));
        assertEquals("false", prototype.getPreference(main, "suscribedToGeneral"));
        assertEquals("true", prototype.getPreference(main, "suscribedToCountry"));

        String[][] pages = {{"Términos y condiciones", "http://api.service.example/app/terminos.html"},
                {"Políticas de privacidad", "http://api.service.example/app/privacidad.html"},
                {"Sobre el juego", "http://api.service.example/app/sobreeljuego.html"}};
        int[] rows = {R.id.lnyTerminos, R.id.lnyPoliticas, R.id.lnySobre};
        // Each page row opens InternalWebView, whose toolbar title and last loaded URL must match
        // the same row of pages.
        for (int i = 0; i < rows.length; i++) {
            cards[2].findViewById(rows[i]).performClick();
            InternalWebView page = follow(InternalWebView.class);
            assertEquals(pages[i][0], page.getSupportActionBar().getTitle());
            assertEquals(pages[i][1], shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        cards[2].findViewById(R.id.lnyContactanos).performClick();
        // Contact starts a chooser, so the mail details are read from the SENDTO intent wrapped in
        // its EXTRA_INTENT.
        Intent chooser = next();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "mailto", "contact@app.example"), Arrays.asList(mail.getAction(), mail.getScheme(), mail.getData().getSchemeSpecificPart()));
        assertEquals("Contactanos", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        cards[2].findViewById(R.id.lnySiguenos).performClick();
        Intent follow = next();
        cards[3].findViewById(R.id.lnyTortalor).performClick();
        Intent developer = next();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, Intent.ACTION_VIEW), Arrays.asList(follow.getAction(), developer.getAction()));
        assertEquals("https://www.facebook.com/example-page/", follow.getDataString());
        assertEquals("https://developer.example/", developer.getDataString());
    }

    private static Intent next() {
        // Pops the next intent the application started; each call returns a later one, and null
        // once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void userCountryIsTheNameOfTheStoredIsocode() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The adapter is given no items; getUserCountry maps the stored isocode preference to a
        // country name.
        configurationAdapter adapter = new configurationAdapter(activity, new String[0]);
        prototype.setPreference(activity, "isocode", "sv");
        assertEquals("El Salvador", adapter.getUserCountry());
        prototype.setPreference(activity, "isocode", "de");
        assertEquals("Alemania", adapter.getUserCountry());
        // An unknown code and a cleared preference both give null, not an empty name.
        prototype.setPreference(activity, "isocode", "zz");
        assertNull(adapter.getUserCountry());
        prototype.clearPreferences(activity);
        assertNull(adapter.getUserCountry());
    }
}
