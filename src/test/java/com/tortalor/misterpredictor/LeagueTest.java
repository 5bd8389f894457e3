/*
 * Robolectric tests of the league screen opened from a home card, of predicting across round pages
 * until the coins run out, of the match history screen, and of how both match adapters render each
 * status pair. round searches the child fragments of the fragment in flContent for the page whose
 * "round" argument matches and whose list already has cards; openLeague uses it to wait until the
 * screen has settled. The star state goes through the static mainActivity.isFav.
 * cardShowsEachMatchStatus needs no backend: it binds one hand-built card per case.
 */
package com.tortalor.misterpredictor;

import static com.tortalor.misterpredictor.HomeTest.button;
import static com.tortalor.misterpredictor.HomeTest.cards;
import static com.tortalor.misterpredictor.HomeTest.home;
import static com.tortalor.misterpredictor.HomeTest.predict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalor.misterpredictor.adapters.leagueAdapter;
import com.tortalor.misterpredictor.adapters.matchAdapter;
import com.tortalor.misterpredictor.cards.leagueCard;
import com.tortalor.misterpredictor.cards.matchCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 and 9, predicting on round cards (job 6), and what a match card shows for each status. */
@Config(qualifiers = "h2000dp")
public class LeagueTest extends AppHost {

    /** The page of a round in the league screen, once its matches are shown. */
    static View round(mainActivity main, int round) {
        // The round pages are child fragments of the content fragment, so the search goes through
        // its child fragment manager.
        Fragment handler = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        for (Fragment page : handler.getChildFragmentManager().getFragments())
            if (page.getArguments().getInt("round") == round && page.getView() != null && cards(page.getView()).size() > 0)
                return page.getView();
        // Null means no page for that round has shown cards yet; callers wait on it rather than
        // assert, since a ViewPager only creates pages near the current one.
        return null;
    }

    /** Taps the home's "Liga de Alemania" card; the star's state read from favorites/get must differ from favBefore. */
    static void openLeague(mainActivity main, boolean favBefore) {
        waitFor(() -> cards(main).size() == 5);
        // Priming the static flag to favBefore makes the screen's read observable: if the loaded
        // state equals favBefore the wait never ends, so callers pass the opposite of what the
        // backend holds.
        mainActivity.isFav = favBefore;
        // Card 2 is the first league card, the one for "Liga de Alemania".
        cards(main).get(2).findViewById(R.id.card_view).performClick();
        // Round 2 is the page the ViewPager opens on.
        waitFor(() -> mainActivity.isFav != favBefore && round(main, 2) != null);
    }

    @Test
    public void leagueOpensOnCurrentRoundWithFavouriteStar() {
        mainActivity main = home("liga.uno@correo.example", "1001", "Atletico Rhin");
        openLeague(main, true);

        assertEquals("Liga de Alemania", main.getSupportActionBar().getTitle());
        // One tab per round, labelled "POS: n"; current item 1 is round 2, so pager positions are
        // zero-based against one-based rounds.
        assertEquals(Arrays.asList("POS: 1", "POS: 2", "POS: 3"), texts(main.findViewById(R.id.tabs)));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        List<View> cards = cards(round(main, 2));
        // A live match shows "En Vivo" in place of the predict button, and the round's other card
        // is the same match the home header showed.
        assertTrue(texts(cards.get(0)).containsAll(Arrays.asList("JORNADA 2", "Union Baviera", "Real Sajonia", "En Vivo")));
        assertTrue(texts(cards.get(1)).containsAll(Arrays.asList("Liga de Alemania", "Atletico Rhin", "Sporting Elba", "Pronosticar")));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.favLeague).isVisible());
        // In the league screen the menu swaps the coins item for the star.
        assertFalse(menu.findItem(R.id.userCoins).isVisible());
        // The outline star means not a favourite: the loaded state set isFav to false, opposite of
        // the true passed in.
        assertEquals(R.drawable.ic_star_border_white_24dp, shadowOf(menu.findItem(R.id.favLeague).getIcon()).getCreatedFromResId());

        // The tap fills the star at once; reopening with favBefore false then needs the backend to
        // report a favourite, and the second tap and reopen with true needs it removed again.
        menu.performIdentifierAction(R.id.favLeague, 0);
        assertEquals(R.drawable.ic_star_white_24dp, shadowOf(menu.findItem(R.id.favLeague).getIcon()).getCreatedFromResId());
        main.onBackPressed();
        openLeague(main, false);
        menu.performIdentifierAction(R.id.favLeague, 0);
        main.onBackPressed();
        openLeague(main, true);
    }

    @Test
    public void roundCardsPredictUntilCoinsRunOut() {
        // This user's coins cover exactly two predictions in this test: the round 2 and round 3
        // matches go through, and the third, on the home header, is refused.
        mainActivity main = home("liga.dos@correo.example", "3001", "Club Altiplano");
        openLeague(main, true);
        View match = cards(round(main, 2)).get(1);
        predict(match, "2", "1");
        waitFor(() -> button(match).equals("Confirmado"));

        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        waitFor(() -> round(main, 3) != null);
        View next = cards(round(main, 3)).get(0);
        next.findViewById(R.id.btnPredict).performClick();
        assertEquals("Complete correctamente su pronostico.", ShadowToast.getTextOfLatestToast());
        predict(next, "1", "1");
        waitFor(() -> button(next).equals("Confirmado"));

        main.onBackPressed();
        waitFor(() -> cards(main).size() == 5);
        View header = cards(main).get(0);
        assertTrue(texts(header).containsAll(Arrays.asList("Deportivo Illimani", "Club Altiplano")));
        predict(header, "1", "0");
        // With no coins left the prediction opens a dialog instead of being sent, and the button
        // keeps "Pronosticar".
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No tiene monedas para realizar el pronostico, ir a comprar monedas?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Pronosticar", button(header));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the positive button's start of purchasesActivity run before the
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(purchasesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyIconOpensMatchRecord() {
        mainActivity main = home("liga.tres@correo.example", "1001", "Atletico Rhin");
        openLeague(main, true);
        // Round 1's page sits next to the current one, so the pager makes it without a swipe.
        waitFor(() -> round(main, 1) != null);
        View match = cards(round(main, 1)).get(0);
        assertTrue(texts(match).containsAll(Arrays.asList("JORNADA 1", "Atletico Rhin", "Union Baviera", "+3")));

        match.findViewById(R.id.imgHistory).performClick();
        matchesHistoryActivity history = follow(matchesHistoryActivity.class);
        // Three rows: the last matches of each team and those between the two.
        waitFor(() -> ((RecyclerView) history.findViewById(R.id.recycler)).getChildCount() == 3);
        List<String> texts = texts(history);
        assertTrue(texts.containsAll(Arrays.asList("Historial", "Últimos partidos - Atletico Rhin", "Últimos partidos - Union Baviera",
                "Últimos partidos entre ambos equipos", "Atletico Rhin", "Union Baviera")));
    }

    @Test
    public void cardShowsEachMatchStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] cases = { // status, prediction_status, the button shown, the toast on tapping it
                {"-1", "0", "Pronosticar", null},
                {"-1", "1", "Confirmado", "El partido ya ha sido confirmado."},
                {"0", "0", "En Vivo", "El partido esta en vivo."},
                {"2", "0", "Cancelado", "El partido ha sido cancelado."},
                {"3", "0", "En Proceso", "El partido esta en proceso."},
                {"1", "0", "Finalizado", "El partido ya ha finalizado."},
                {"1", "2", "+3", null},
                {"1", "3", "+1", null},
                {"1", "4", "Perdido", "Usted ha perdido."}};
        // Each case runs through both matchAdapter and leagueAdapter with the same fields, so both
        // must render a status pair alike; matchCard takes two more trailing fields than
        // leagueCard.
        for (String[] c : cases)
            for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{
                    new matchAdapter(activity, new ArrayList<>(Arrays.asList(new matchCard("Liga", "hoy", "A", "B", "1", "0", "", "", "2", "1", "8", "9", c[0], c[1], "1", "2")))),
                    new leagueAdapter(activity, new ArrayList<>(Arrays.asList(new leagueCard("Liga", "hoy", "A", "B", "1", "0", "", "", "2", "1", "8", "9", c[0], c[1]))))}) {
                // Creating and binding a holder directly, with a bare FrameLayout as parent, tests
                // the adapter without any RecyclerView or layout pass.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
                adapter.bindViewHolder(holder, 0);
                View card = holder.itemView, predict = card.findViewById(R.id.btnPredict);
                // Labels starting with "+", the points won, go on btnWin with btnPredict gone;
                // every other label is on btnPredict with btnWin gone. For example status 1 with
                // prediction_status 2 gives "+3" on btnWin.
                boolean win = c[2].startsWith("+");
                String label = c[0] + "/" + c[1];
                assertEquals(label, c[2], ((TextView) card.findViewById(win ? R.id.btnWin : R.id.btnPredict)).getText().toString());
                assertEquals(label, win ? View.VISIBLE : View.GONE, card.findViewById(R.id.btnWin).getVisibility());
                assertEquals(label, win ? View.GONE : View.VISIBLE, predict.getVisibility());
                // Only the open, unpredicted case -1/0 keeps the score field editable.
                assertEquals(label, c[2].equals("Pronosticar"), card.findViewById(R.id.txtLocalScore).isEnabled());
                // Whatever the status, the final result fields show the card's 5th and 6th values
                // (1 and 0) and the prediction fields its 9th and 10th (2 and 1).
                assertEquals(label, Arrays.asList("1", "0", "2", "1"), Arrays.asList(text(card, R.id.txtLocalScoreFinal),
                        text(card, R.id.txtVisitorScoreFinal), text(card, R.id.txtLocalScore), text(card, R.id.txtVisitorScore)));
                // Cases without a toast are not tapped: "Pronosticar" would start a prediction,
                // and for "+" labels btnPredict is gone.
                if (c[3] != null) {
                    predict.performClick();
                    assertEquals(label, c[3], ShadowToast.getTextOfLatestToast());
                }
            }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
