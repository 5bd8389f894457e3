/*
 * Robolectric tests of mainActivity's home screen: its list of cards, the coins title in the
 * toolbar, the drawer header, predicting on the first card and opening a team's matches.
 * LeagueTest imports the static helpers home, cards, predict and button, so changing their
 * signatures or the card order they expect affects both classes. Each test builds the activity for
 * a user set up through registered, then waits on the card count before reading views. The h2000dp
 * qualifier gives the screen enough height for the RecyclerView to attach every card as a child,
 * which the cards helper depends on.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tortalor.misterpredictor.fragments.matchesFragment_Team;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 5 to 7: the home screen, predicting on its header card, the team's matches. */
@Config(qualifiers = "h2000dp")
public class HomeTest extends AppHost {

    /** mainActivity for a registered user, its home screen loaded (header, team and the leagues). */
    static mainActivity home(String email, String teamId, String teamName) {
        registered(email, teamId, teamName, "de", "Alemania");
        // isFav and league_id are static on mainActivity and outlive a single test; LeagueTest's
        // openLeague sets isFav, so resetting both keeps an earlier test's state out of this one.
        mainActivity.isFav = false;
        mainActivity.league_id = -1;
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        // Five cards: the header match, the team card, then three league cards, as
        // homeShowsTeamMatchLeaguesAndCoins asserts.
        waitFor(() -> cards(main).size() == 5);
        return main;
    }

    /** The cards of the list shown in mainActivity's content. */
    static List<View> cards(mainActivity main) {
        return cards(main.findViewById(R.id.flContent));
    }

    /**
     * Reads only the children the RecyclerView has attached, not its adapter items, so a card
     * scrolled out of view would be missing; an empty list gives an empty List, not null.
     */
    static List<View> cards(View screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View[] out = new View[list.getChildCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = list.getChildAt(i);
        return Arrays.asList(out);
    }

    static CharSequence coins(mainActivity main) {
        // The coins count is the title of the toolbar's userCoins item, e.g. "Monedas: 20";
        // callers wrap it in String.valueOf so a null title reads as "null" instead of throwing.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.userCoins).getTitle();
    }

    /** Types the scores in a match card and taps its button. */
    static void predict(View card, String local, String visitor) {
        ((TextView) card.findViewById(R.id.txtLocalScore)).setText(local);
        ((TextView) card.findViewById(R.id.txtVisitorScore)).setText(visitor);
        // The scores are set before the click so the handler reads both; tapping with the fields
        // still empty gives the "Complete correctamente" toast instead, as predictsFromHeaderCard
        // checks.
        card.findViewById(R.id.btnPredict).performClick();
    }

    static String button(View card) {
        // The label moves from "Pronosticar" to "Confirmado" once a prediction is accepted.
        return ((TextView) card.findViewById(R.id.btnPredict)).getText().toString();
    }

    @Test
    public void homeShowsTeamMatchLeaguesAndCoins() {
        mainActivity main = home("home.uno@correo.example", "1001", "Atletico Rhin");
        List<View> cards = cards(main);

        // Card 0 is a match of the team's league with its predict button; cards 2 and 3 each pair
        // a region with a league, and card 4 is a league on its own.
        assertTrue(texts(cards.get(0)).containsAll(Arrays.asList("Liga de Alemania", "Atletico Rhin", "Sporting Elba", "Pronosticar")));
        assertEquals(Arrays.asList("Atletico Rhin"), texts(cards.get(1)));
        assertEquals(Arrays.asList("Europa", "Liga de Alemania"), texts(cards.get(2)));
        assertEquals(Arrays.asList("Sudamerica", "Primera de Argentina"), texts(cards.get(3)));
        assertEquals(Arrays.asList("Liga de Bolivia"), texts(cards.get(4)));

        View drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the coins handler asks users/get again
        waitFor(() -> "Monedas: 20".equals(String.valueOf(coins(main))));
        // The drawer shows the email's part before the @ as the user name, and the points with a "
        // Puntos" suffix.
        assertEquals("home.uno", ((TextView) drawer.findViewById(R.id.txtUser)).getText().toString());
        assertEquals("8 Puntos", ((TextView) drawer.findViewById(R.id.txtPoints)).getText().toString());
    }

    @Test
    public void teamWithoutMatchesStillListsLeagues() {
        // Team 1099 has no match, so no header card is built and the list starts with the team
        // card; four cards remain, the last being the lone league.
        registered("home.cuatro@correo.example", "1099", "Atletico Nuevo", "de", "Alemania");
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        waitFor(() -> cards(main).size() == 4);
        assertEquals(Arrays.asList("Atletico Nuevo"), texts(cards(main).get(0)));
        assertEquals(Arrays.asList("Liga de Bolivia"), texts(cards(main).get(3)));
    }

    @Test
    public void predictsFromHeaderCard() {
        mainActivity main = home("home.dos@correo.example", "1001", "Atletico Rhin");
        View header = cards(main).get(0);

        header.findViewById(R.id.btnPredict).performClick();
        assertEquals("Complete correctamente su pronostico.", ShadowToast.getTextOfLatestToast());

        predict(header, "2", "1");
        // Success shows in both the button text and the coins, which fall from 20 to 10, so one
        // prediction costs 10 here.
        waitFor(() -> button(header).equals("Confirmado") && "Monedas: 10".equals(String.valueOf(coins(main))));
        // A confirmed card locks its score fields.
        assertFalse(header.findViewById(R.id.txtLocalScore).isEnabled());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_shield, 0);
        // Opening nav_shield rebuilds the home list; the header coming back with 2, 1 and
        // "Confirmado" shows the prediction was stored, not only drawn on the old card.
        waitFor(() -> cards(main).size() == 5);
        assertTrue(texts(cards(main).get(0)).containsAll(Arrays.asList("2", "1", "Confirmado")));
    }

    @Test
    public void teamCardOpensTeamMatches() {
        mainActivity main = home("home.tres@correo.example", "1001", "Atletico Rhin");
        // The wait needs both the fragment type and three cards: until the fragment is swapped,
        // cards(main) still reads the home list from flContent.
        cards(main).get(1).findViewById(R.id.card_view).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof matchesFragment_Team
                && cards(main).size() == 3);

        List<View> cards = cards(main);
        assertEquals("Atletico Rhin", main.getSupportActionBar().getTitle());
        assertTrue(texts(cards.get(0)).containsAll(Arrays.asList("Liga de Alemania", "Atletico Rhin", "Sporting Elba", "Pronosticar")));
        // A finished match the user predicted shows its result and the "+3" won label in place of
        // the predict button.
        assertTrue(texts(cards.get(1)).containsAll(Arrays.asList("Union Baviera", "2", "1", "+3")));
        assertTrue(texts(cards.get(2)).containsAll(Arrays.asList("Real Sajonia", "Pronosticar")));
    }
}
