/*
 * Drives mainActivity's drawer screens end to end against the backend. Each test registers a fresh
 * user, opens a drawer item, and checks the rows, tabs, toasts and titles the next screen shows;
 * most first wait for the home screen's coin count. RecyclerView rows are read from the views
 * actually laid out, and the tall h3000dp qualifier lets a whole list be laid out at once, so row
 * counts equal list sizes.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortalor.misterpredictor.fragments.groupFragment;
import com.tortalor.misterpredictor.fragments.profileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10, 11, 15 and 16: next matches, prediction history, awards and profile, each from the drawer. */
@Config(qualifiers = "h3000dp")
public class DrawerScreensTest extends AppHost {

    /** mainActivity for a user registered with Atletico Rhin in Alemania, once the backend knows the user. */
    static mainActivity main(String email) {
        registered(email, "1001", "Atletico Rhin", "de", "Alemania");
        mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
        // String.valueOf turns a null coin text into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> "Monedas: 20".equals(String.valueOf(HomeTest.coins(main))));
        return main;
    }

    /**
     * performIdentifierAction runs the menu item as a tap would, so the NavigationView's selection
     * listener handles it.
     */
    static void drawer(mainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** The rows a RecyclerView shows. */
    static List<View> rows(View list) {
        // A RecyclerView's children are only the rows laid out now, not every item in its adapter.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++)
            out.add(((RecyclerView) list).getChildAt(i));
        return out;
    }

    static boolean shows(mainActivity main, Class<? extends Fragment> fragment) {
        // Looks only at the fragment in the flContent container, so a fragment held elsewhere does
        // not count.
        return fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.flContent));
    }

    /** The list of the tab whose fragment was made with the argument given. */
    static View page(FragmentActivity screen, String key, String value) {
        // Scans every fragment the activity's manager holds and returns the first whose argument
        // matches; a missing key reads as null and never matches.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (value.equals(f.getArguments().getString(key)))
                return f.getView().findViewById(R.id.recycler_view);
        throw new AssertionError("no tab " + value);
    }

    static nextMatchesActivity nextMatches(mainActivity main) {
        drawer(main, R.id.nav_next_matches);
        nextMatchesActivity next = follow(nextMatchesActivity.class);
        // Waiting on all three tabs, with 2, 3 and 3 rows, means every page has loaded before a
        // test touches any of them.
        waitFor(() -> rows(page(next, "day", "yesterday")).size() == 2 && rows(page(next, "day", "today")).size() == 3
                && rows(page(next, "day", "tomorrow")).size() == 3);
        return next;
    }

    @Test
    public void nextMatchesByDayAndPredict() {
        mainActivity main = main("marta.proximos@correo.example");
        nextMatchesActivity next = nextMatches(main);
        // The tabs read yesterday, today and tomorrow, in that order.
        assertEquals(Arrays.asList("Ayer", "Hoy", "Mañana"), texts(next.findViewById(R.id.tabs)));
        List<View> yesterday = rows(page(next, "day", "yesterday")), today = rows(page(next, "day", "today"));
        assertTrue(texts(yesterday.get(0)).containsAll(Arrays.asList("Liga de Bolivia", "Club Altiplano", "Deportivo Illimani", "+1")));
        assertTrue(texts(yesterday.get(1)).containsAll(Arrays.asList("Primera de Argentina", "Deportivo Pampa", "+3")));
        assertTrue(texts(today.get(0)).containsAll(Arrays.asList("Union Baviera", "Real Sajonia", "En Vivo")));
        assertTrue(texts(today.get(1)).containsAll(Arrays.asList("Club Rio Plata", "En Proceso")));

        // The second match of tomorrow is still open for prediction, as its Pronosticar button
        // shows.
        View card = rows(page(next, "day", "tomorrow")).get(1);
        assertTrue(texts(card).containsAll(Arrays.asList("Atletico Rhin", "Sporting Elba", "Pronosticar")));
        // The first tap, with both scores empty, is refused with a toast.
        card.findViewById(R.id.btnPredict).performClick();
        assertEquals("Complete correctamente su pronostico.", ShadowToast.getTextOfLatestToast());
        ((TextView) card.findViewById(R.id.txtLocalScore)).setText("2");
        ((TextView) card.findViewById(R.id.txtVisitorScore)).setText("1");
        card.findViewById(R.id.btnPredict).performClick();
        // A confirmed prediction costs coins: the balance drops from 20 to 10, and the button
        // label becomes Confirmado.
        waitFor(() -> HomeTest.button(card).equals("Confirmado") && "Monedas: 10".equals(String.valueOf(HomeTest.coins(main))));
        // Confirmation locks the score field, and a further tap is refused with its own toast.
        assertFalse(card.findViewById(R.id.txtLocalScore).isEnabled());
        card.findViewById(R.id.btnPredict).performClick();
        assertEquals("El partido ya ha sido confirmado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchStateButtonsSayWhyNoPrediction() {
        nextMatchesActivity next = nextMatches(main("marta.estados@correo.example"));
        // Each case gives a tab, a row index in it and the toast its predict button must show: row
        // 0 of today is live, row 1 of today is in progress and row 0 of tomorrow is cancelled.
        String[][] cases = {{"today", "0", "El partido esta en vivo."}, {"today", "1", "El partido esta en proceso."},
                {"tomorrow", "0", "El partido ha sido cancelado."}};
        for (String[] c : cases) {
            rows(page(next, "day", c[0])).get(Integer.parseInt(c[1])).findViewById(R.id.btnPredict).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The second row of yesterday is the match won with +3 seen in the test above; instead of
        // giving a toast it hides the button and disables scoring.
        View won = rows(page(next, "day", "yesterday")).get(1);
        assertEquals(View.GONE, won.findViewById(R.id.btnPredict).getVisibility());
        assertFalse(won.findViewById(R.id.txtLocalScore).isEnabled());
    }

    @Test
    public void historyTabsAndLoadMore() {
        mainActivity main = main("marta.historial@correo.example");
        drawer(main, R.id.nav_history);
        historyActivity history = follow(historyActivity.class);
        assertEquals(Arrays.asList("Todos", "Confirmados", "Ganados +3", "Ganados +1", "Perdidos"), texts(history.findViewById(R.id.tabs)));
        View all = page(history, "status", "all"), confirmed = page(history, "status", "1");
        // Tabs are found by the status argument their fragment was made with. The six rows of all
        // are five entries plus the load-more row, and the single row of the other tab is the
        // empty-list message.
        waitFor(() -> rows(all).size() == 6 && rows(confirmed).size() == 1);

        assertEquals(Arrays.asList("No se han encontrado registros."), texts(rows(confirmed).get(0)));
        assertTrue(texts(rows(all).get(0)).containsAll(Arrays.asList("Deportivo Pampa", "Estudiantes del Sur", "1", "0", "+3")));
        assertTrue(texts(rows(all).get(2)).containsAll(Arrays.asList("Deportivo Pampa", "Club Rio Plata", "3", "0", "Perdido")));
        // The sixth row is the load-more row rather than a sixth entry.
        assertEquals(Arrays.asList("Cargar más"), texts(rows(all).get(5)));

        // After loading more there are still six rows: the next entry takes the load-more row's
        // place and no load-more row is added back.
        rows(all).get(5).findViewById(R.id.lnyLoad).performClick();
        waitFor(() -> rows(all).size() == 6 && texts(rows(all).get(5)).contains("Atletico Rhin"));
        assertTrue(texts(rows(all).get(5)).containsAll(Arrays.asList("Union Baviera", "2", "1", "+3")));
        assertFalse(texts(all).contains("Cargar más"));

        // A row's history icon opens the past matches of both its teams.
        rows(all).get(0).findViewById(R.id.imgHistory).performClick();
        matchesHistoryActivity record = follow(matchesHistoryActivity.class);
        waitFor(() -> texts(record).containsAll(Arrays.asList("Últimos partidos - Deportivo Pampa", "Últimos partidos - Estudiantes del Sur")));
    }

    @Test
    public void awardsShowEachRoundsWinner() {
        drawer(main("marta.premios@correo.example"), R.id.nav_trophy);
        awardsActivity awards = follow(awardsActivity.class);
        Spinner rounds = awards.findViewById(R.id.spnData);
        TextView winner = awards.findViewById(R.id.txtUser), points = awards.findViewById(R.id.txtPoints);
        // Before any selection the screen shows a winner with 6 points; the spinner lists two
        // rounds, the second labelled Jornada 2.
        waitFor(() -> "Lucia Fernandez".equals(winner.getText().toString()));
        assertEquals("6 Puntos", points.getText().toString());
        assertEquals(2, rounds.getCount());
        assertEquals("Jornada 2", rounds.getItemAtPosition(1));

        // Choosing the second round replaces both the winner and the points, here with 7 points.
        rounds.setSelection(1);
        waitFor(() -> "Marco Weber".equals(winner.getText().toString()));
        assertEquals("7 Puntos", points.getText().toString());
    }

    @Test
    public void profileLeftBeforeItsReplyTakesItsLoadingDialog() {
        // Uses registered rather than main, so this test does not wait on the backend for the home
        // screen.
        registered("marta.gira@correo.example", "1001", "Atletico Rhin", "de", "Alemania");
        ActivityController<mainActivity> shown = Robolectric.buildActivity(mainActivity.class).setup();
        // Requests from here on fail, so no profile data reaches the screen while the dialog is
        // up.
        offline();
        drawer(shown.get(), R.id.nav_profile);
        // One idle lets the drawer's fragment change run and its loading dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Recreating destroys the activity the dialog belongs to, and the check is that the dialog
        // goes with it.
        shown.recreate(); // turned, e.g.
        assertFalse(loading.isShowing());
    }

    @Test
    public void profileShowsUserAndRankings() {
        mainActivity main = main("marta.perfil@correo.example");
        drawer(main, R.id.nav_profile);
        // Two ranking rows are expected: the global ranking and the one for the user's country.
        waitFor(() -> shows(main, profileFragment.class) && rows(main.findViewById(R.id.recycler)).size() == 2);

        assertEquals("Mi Perfil", main.getSupportActionBar().getTitle());
        View profile = main.findViewById(R.id.flContent);
        // The display name shown is the part of the email before the @, and the user name is the
        // whole email.
        assertEquals(Arrays.asList("marta.perfil", "marta.perfil@correo.example"), Arrays.asList(
                ((TextView) profile.findViewById(R.id.txtUserDisplayName)).getText().toString(),
                ((TextView) profile.findViewById(R.id.txtUserName)).getText().toString()));
        // 20 coins, as on the home screen, and 8 points, a figure both rankings repeat.
        assertEquals("20", ((TextView) profile.findViewById(R.id.txtCoins)).getText().toString());
        assertEquals("8", ((TextView) profile.findViewById(R.id.txtPoints)).getText().toString());
        List<View> rankings = rows(main.findViewById(R.id.recycler));
        assertTrue(texts(rankings.get(0)).containsAll(Arrays.asList("Global", "8")));
        assertTrue(texts(rankings.get(1)).containsAll(Arrays.asList("Alemania", "8")));

        // Tapping the country ranking replaces the profile with that ranking's standings, which
        // reuse the recycler id.
        rankings.get(1).findViewById(R.id.lnyNormal).performClick();
        waitFor(() -> shows(main, groupFragment.class) && rows(main.findViewById(R.id.recycler)).size() > 1);
        // The standings are titled with the country name, and the first row reads rank 1, a
        // player's name and 3 points.
        assertEquals("Alemania", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("1", "Marco Weber", "3"), texts(rows(main.findViewById(R.id.recycler)).get(0)));
    }
}
