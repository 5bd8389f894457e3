/*
 * Robolectric tests of the path from splashActivity through countryActivity and teamActivity to
 * introActivity and mainActivity, asserting on the Firebase Realtime Database, the app
 * preferences, the backend and the FCM topic list. signIn, db and topics read back the Firebase
 * state; splash sets the static loginActivity.isLogin before building so the splash routes as it
 * does after a sign-in. started idles the main looper so queued work runs before the next started
 * activity is read.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tortalor.misterpredictor.classes.prototype;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2, 3 and 4: first registration (then a team change in the settings), a returning user on a fresh install, the intro shown once. */
public class RegistrationTest extends AppHost {

    private static String signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "clave123");
        // The uid is read right after the call without waiting on its task, so the sign-in must
        // already have completed here.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** splashActivity as loginActivity leaves it after a sign-in. */
    private static splashActivity splash() {
        loginActivity.isLogin = true;
        return Robolectric.buildActivity(splashActivity.class).setup().get();
    }

    private static Object db(String path) {
        Object[] value = new Object[1];
        // The value is read right after the listener is added, so it is only filled if the
        // listener fires synchronously; otherwise null comes back.
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(Object.class); }
            public void onCancelled(DatabaseError e) { }
        });
        return value[0];
    }

    private static List<String> topics() {
        // A copy, so the topics can be compared as a list in subscription order.
        return new ArrayList<>(FirebaseMessaging.getInstance().getTopics());
    }

    private static String started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void newUserPicksCountryAndTeamAndIsSent() throws Exception {
        String uid = signIn("marta.nueva@correo.example");
        splashActivity splash = splash();
        waitFor(splash::isFinishing);

        countryActivity country = follow(countryActivity.class);
        Spinner countries = country.findViewById(R.id.cmbCountry);
        // Three countries with Bolivia third; position 1 is picked and saved as isocode "ar".
        waitFor(() -> countries.getCount() == 3);
        assertEquals("Bolivia", countries.getItemAtPosition(2));
        countries.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        country.findViewById(R.id.btnNext).performClick();
        assertEquals("ar", db("users/" + uid + "/isocode"));

        // Created but not yet shown, its spinners have no selection: no team chosen, nothing sent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(teamActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<teamActivity> shown = Robolectric.buildActivity(teamActivity.class, next).create();
        teamActivity team = shown.get();
        team.findViewById(R.id.btnComplete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(topics().isEmpty());
        // Only once the activity is started and shown do its spinners fill.
        shown.start().resume().visible();

        Spinner leagues = team.findViewById(R.id.cmbCountry), teams = team.findViewById(R.id.cmbTeam);
        // The first league lists four teams; selecting league 1 reloads the team spinner, and
        // position 2 of the new list is team 2003.
        waitFor(() -> teams.getCount() == 4 && "Atletico Rhin".equals(teams.getItemAtPosition(0)));
        leagues.setSelection(1);
        waitFor(() -> "Deportivo Pampa".equals(teams.getItemAtPosition(0)));
        teams.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        team.findViewById(R.id.btnComplete).performClick();
        waitFor(team::isFinishing);

        // Topics are general, the team id and the country isocode, in that order.
        assertEquals(Arrays.asList("/topics/general", "/topics/2003", "/topics/ar"), topics());
        assertEquals("Estudiantes del Sur", db("users/" + uid + "/teamName"));
        // The choice is stored both on the Firebase user node (teamName) and on the backend user
        // (team_id, countryName).
        JSONObject user = api("users/get", "user_id=" + uid).getJSONObject("user");
        assertEquals("2003", user.getString("team_id"));
        assertEquals("Argentina", user.getString("countryName"));

        // Settings open the team screen on the league saved above (not the first) to change the team.
        follow(introActivity.class).findViewById(R.id.btnStart).performClick();
        mainActivity main = follow(mainActivity.class);
        DrawerScreensTest.drawer(main, R.id.nav_config);
        View card = SettingsTest.cards(main)[0];
        card.findViewById(R.id.lnyTeam).performClick();
        teamActivity change = follow(teamActivity.class);
        Spinner changeTeams = change.findViewById(R.id.cmbTeam);
        waitFor(() -> changeTeams.getCount() == 4 && "Deportivo Pampa".equals(changeTeams.getItemAtPosition(0)));
        // Position 3 in the saved league's list is team 2004.
        changeTeams.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((Spinner) change.findViewById(R.id.cmbCountry)).getSelectedItemPosition());
        change.findViewById(R.id.btnComplete).performClick();
        waitFor(() -> "2004".equals(SettingsTest.user(uid).getString("team_id")));
        assertTrue(texts(card).contains("Union Andina"));
    }

    @Test
    public void countryScreenWithoutCountriesStaysPut() {
        signIn("nora.sinred@correo.example");
        splashActivity splash = splash();
        waitFor(splash::isFinishing);
        // Going offline after the splash finishes means only the country screen's load fails.
        offline();
        countryActivity country = follow(countryActivity.class);
        // One second of looper time lets the failed load settle before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With no countries loaded, Next neither finishes the screen nor starts another.
        country.findViewById(R.id.btnNext).performClick();
        assertFalse(country.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void returningUserIsRestoredOnFreshInstall() {
        String uid = signIn("pedro.vuelve@correo.example");
        // The backend already holds this user's team and country, so the splash restores them
        // instead of sending the user to countryActivity.
        api("users/add", "user_id=" + uid + "&team_id=3001&isocode=bo&countryName=Bolivia");
        splashActivity splash = splash();
        waitFor(splash::isFinishing);

        String[][] restored = {{"teamID", "3001"}, {"teamName", "Club Altiplano"}, {"isocode", "bo"},
                {"countryName", "Bolivia"}, {"countryPosition", "2"}, {"registerSuccesfully", "true"}};
        for (String[] p : restored)
            assertEquals(p[0], p[1], prototype.getPreference(splash, p[0]));
        assertEquals("3001", db("users/" + uid + "/teamID"));
        assertEquals("Bolivia", db("users/" + uid + "/countryName"));
        assertEquals(Arrays.asList("/topics/general", "/topics/3001", "/topics/bo"), topics());
        // A restored user skips the country and team screens and lands on the intro.
        follow(introActivity.class);
    }

    @Test
    public void introShowsOnceThenGoesOn() {
        registered("lucia.intro@correo.example", "1002", "Union Baviera", "de", "Alemania");
        splash();
        introActivity intro = follow(introActivity.class);
        assertTrue(texts(intro).containsAll(Arrays.asList("COMENZAR",
                "Pronostica los resultados de los partidos con tus monedas, sigue tus ligas y compite en los rankings con tus amigos.")));
        intro.findViewById(R.id.btnStart).performClick();
        assertEquals(mainActivity.class.getName(), started());

        splash();
        // The second time the intro finishes at once and starts mainActivity, so it is shown only
        // once.
        assertTrue(follow(introActivity.class).isFinishing());
        assertEquals(mainActivity.class.getName(), started());
    }
}
