/*
 * Drives log-out and a broken-session case through Robolectric: each test seeds a registered user,
 * builds a real activity, acts on its views and then checks the Firebase user, the stored
 * preferences and the screen started next. The main looper is idled after each action, so work the
 * app posted to the main thread has run before the checks.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.classes.prototypeFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 19 and 22: log out, and a broken session. */
public class SessionTest extends AppHost {

    /**
     * Opens the confirmation through the drawer's menu item and returns the dialog shown most
     * recently. The idle comes first so the dialog exists before ShadowDialog is asked for it.
     */
    private static AlertDialog logOutDialog(NavigationView nav) {
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void logOutAsksThenSignsOutAndClears() {
        registered("sofia.sale@correo.example", "1004", "Real Sajonia", "de", "Alemania");
        ActivityController<mainActivity> shown = Robolectric.buildActivity(mainActivity.class).setup();
        mainActivity main = shown.get();
        NavigationView nav = main.findViewById(R.id.nav_view);

        AlertDialog dialog = logOutDialog(nav);
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Advertencia", "¿Realmente desea cerrar sesión?")));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("1004", prototype.getPreference(main, "teamID"));

        // A new dialog is opened because the first one was dismissed by the cancel click.
        logOutDialog(nav).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", prototype.getPreference(main, "teamID"));
        assertEquals("", prototype.getPreference(main, "registerSuccesfully"));
        assertTrue(main.isFinishing());
        // Destroying the activity through its controller lets it stop the work it scheduled, which
        // the silent-toast check below relies on.
        shown.pause().stop().destroy();
        follow(loginActivity.class);

        // A token refresh after it sends nothing.
        Robolectric.buildService(prototypeFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        shadowOf(Looper.getMainLooper()).idle();

        // The closed screen's coins updates have stopped: none finds the session gone.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenNeedingTheUserWithoutSessionSendsToLogin() {
        registered("tomas.roto@correo.example", "1002", "Union Baviera", "de", "Alemania");
        // Signing out after registration leaves the preferences filled but no Firebase user, the
        // mismatch the country screen must detect during setup.
        FirebaseAuth.getInstance().signOut();
        countryActivity country = Robolectric.buildActivity(countryActivity.class).setup().get();

        assertEquals("Ha ocurrido un error en su sesión, porfavor ingrese de nuevo.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prototype.getPreference(country, "teamID"));
        assertEquals("", prototype.getPreference(country, "isocode"));
        assertNotNull(follow(loginActivity.class).findViewById(R.id.btnLogin));
    }
}
