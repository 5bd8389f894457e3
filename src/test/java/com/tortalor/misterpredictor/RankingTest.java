/*
 * Robolectric tests of the rankings list in mainActivity, a ranking's standings by round, and the
 * two forms that add a group to the list, one creating it and one joining with a code. rankings
 * opens the drawer item and waits for rankingFragment with the expected row count, and standings
 * waits for groupFragment with at least the given number of rows; the row, drawer and screen
 * helpers come from DrawerScreensTest. The h3000dp qualifier keeps every row attached so the row
 * counts are complete.
 */
package com.tortalor.misterpredictor;

import static com.tortalor.misterpredictor.DrawerScreensTest.drawer;
import static com.tortalor.misterpredictor.DrawerScreensTest.rows;
import static com.tortalor.misterpredictor.DrawerScreensTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortalor.misterpredictor.fragments.groupFragment;
import com.tortalor.misterpredictor.fragments.rankingFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/** Jobs 12 to 14: the rankings and a ranking's standings, creating a group, joining a group by its code. */
@Config(qualifiers = "h3000dp")
public class RankingTest extends AppHost {

    /** mainActivity showing the user's rankings, as many as given. */
    static mainActivity rankings(String email, int count) {
        mainActivity main = DrawerScreensTest.main(email);
        drawer(main, R.id.nav_ranking);
        // Checking the fragment as well as the count keeps rows from the previous screen from
        // satisfying the wait.
        waitFor(() -> shows(main, rankingFragment.class) && rows(list(main)).size() == count);
        return main;
    }

    static View list(mainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    static List<View> standings(mainActivity main, int atLeast) {
        // At least, not exactly, since more rows than the ones checked may be present.
        waitFor(() -> shows(main, groupFragment.class) && rows(main.findViewById(R.id.recycler)).size() >= atLeast);
        return rows(main.findViewById(R.id.recycler));
    }

    static String day(int offset) {
        // Today plus offset days as two-digit day, two-digit month and four-digit year, matching
        // the round dates shown.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    static Object flag(View player) {
        // The flag is the avatar's drawable, null until loaded, so the test waits for it rather
        // than asserting.
        return ((ImageView) player.findViewById(R.id.imgAvatar)).getDrawable();
    }

    static String text(mainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingOpensStandingsByRoundWithFlags() {
        mainActivity main = rankings("rosa.ranking@correo.example", 2);
        // The first row is the global ranking under a "Rankings" heading, the second the user's
        // country.
        assertEquals(Arrays.asList("Rankings", "Global", "Todos los jugadores"), texts(rows(list(main)).get(0)));
        assertEquals(Arrays.asList("Alemania", "Jugadores de Alemania"), texts(rows(list(main)).get(1)));

        rows(list(main)).get(0).findViewById(R.id.cardLeague).performClick();
        List<View> players = standings(main, 5);
        assertEquals("Global", main.getSupportActionBar().getTitle());
        Spinner rounds = main.findViewById(R.id.spnRound);
        // Four rounds in the spinner; the first runs from 20 to 14 days back and the second starts
        // 13 days back, so rounds follow each other a week apart.
        assertEquals(4, rounds.getCount());
        assertEquals(Arrays.asList(day(-20), day(-14)), Arrays.asList(text(main, R.id.txtInicio), text(main, R.id.txtFin)));
        // Each standing row reads position, name and points.
        assertEquals(Arrays.asList("1", "Lucia Fernandez", "6"), texts(players.get(0)));
        assertEquals(Arrays.asList("2", "Sofia Rojas", "4"), texts(players.get(1)));
        waitFor(() -> flag(players.get(0)) != null && flag(players.get(1)) != null);

        rounds.setSelection(1);
        // Selecting another round reloads the standings; the start date changing signals the new
        // round is shown.
        waitFor(() -> text(main, R.id.txtInicio).equals(day(-13)));
        assertEquals(Arrays.asList("1", "Marco Weber", "7"), texts(standings(main, 5).get(0)));
    }

    @Test
    public void createsGroupAndListReloads() {
        mainActivity main = rankings("rosa.grupo@correo.example", 2);
        main.findViewById(R.id.lnyCrear).performClick();
        newGroupActivity form = follow(newGroupActivity.class);
        ((TextView) form.findViewById(R.id.txtName)).setText("Los Cracks");
        form.findViewById(R.id.btnCreate).performClick();
        // A name without a description is refused and the form stays open.
        assertEquals("Ingrese correctamente los datos.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((TextView) form.findViewById(R.id.txtDescription)).setText("Oficina & amigos");
        form.findViewById(R.id.btnCreate).performClick();
        // On success the form finishes and the rankings list reloads with the new group as its
        // third row.
        waitFor(() -> form.isFinishing() && rows(list(main)).size() == 3);
        assertEquals("Agregado exitosamente.", ShadowToast.getTextOfLatestToast());
        List<String> group = texts(rows(list(main)).get(2));
        assertEquals(Arrays.asList("Los Cracks", "Oficina & amigos"), group.subList(0, 2));
        // The third text is the group's code, a number the backend assigns.
        assertTrue(group.get(2).matches("\\d+"));
    }

    @Test
    public void joinsGroupByItsCode() {
        mainActivity main = rankings("rosa.union@correo.example", 2);
        main.findViewById(R.id.lnyIngresar).performClick();
        goToGroupActivity form = follow(goToGroupActivity.class);
        TextView code = form.findViewById(R.id.txtCode);
        // An empty code is refused before any request is made.
        form.findViewById(R.id.btnGoTo).performClick();
        assertEquals("Ingrese correctamente el codigo.", ShadowToast.getTextOfLatestToast());

        code.setText("999999");
        form.findViewById(R.id.btnGoTo).performClick();
        // 999999 reaches the backend and fails with the generic error toast, leaving the form
        // open.
        waitFor(() -> "Ha ocurrido un error, intentelo de nuevo.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        code.setText("500");
        form.findViewById(R.id.btnGoTo).performClick();
        waitFor(() -> form.isFinishing() && rows(list(main)).size() == 3);
        assertEquals("Suscrito exitosamente.", ShadowToast.getTextOfLatestToast());
        // The joined group shows its name, description and code 500.
        assertEquals(Arrays.asList("Peña del Barrio", "Amigos de siempre", "500"), texts(rows(list(main)).get(2)));

        rows(list(main)).get(2).findViewById(R.id.cardLeague).performClick();
        List<View> members = standings(main, 3);
        assertEquals(3, members.size());
        // The joining user appears by the email's part before the @, after the group's existing
        // members.
        assertEquals(Arrays.asList("Lucia Fernandez", "Sofia Rojas", "rosa.union"), Arrays.asList(
                texts(members.get(0)).get(1), texts(members.get(1)).get(1), texts(members.get(2)).get(1)));
    }
}
