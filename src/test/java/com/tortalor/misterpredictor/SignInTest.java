/*
 * Covers the sign-in screen as reached from the splash, which starts loginActivity after a short
 * delay. Its form either signs in through FirebaseAuth or refuses with a toast. The static
 * loginActivity.isLogin flag carries a successful sign-in back to the next splash, which must
 * clear it once it takes the signed-in branch.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 1: sign in. */
public class SignInTest extends AppHost {

    private loginActivity loginFromSplash() {
        Robolectric.buildActivity(splashActivity.class).setup();
        // One simulated second is enough for the splash's delayed start of the login screen to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(loginActivity.class);
    }

    @Test
    public void signsInAndGoesBackToSplash() {
        loginActivity login = loginFromSplash();
        ((TextView) login.findViewById(R.id.txtEmail)).setText("ana.gomez@correo.example");
        ((TextView) login.findViewById(R.id.txtPassword)).setText("clave123");
        login.findViewById(R.id.btnLogin).performClick();
        // Sign-in completes asynchronously, so the test waits until both the user exists and the
        // login screen is finishing.
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null && login.isFinishing());

        assertEquals("ana.gomez@correo.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(loginActivity.isLogin);
        follow(splashActivity.class);
        assertTrue("splash takes the signed-in branch once", !loginActivity.isLogin);
    }

    @Test
    public void emptyFieldIsRefused() {
        loginActivity login = loginFromSplash();
        ((TextView) login.findViewById(R.id.txtEmail)).setText("ana.gomez@correo.example");
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        // Only the email is filled in; the password field is left empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ingrese correctamente los datos.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesStraightOn() {
        // A user already signed in before the splash runs must make loginActivity finish on its
        // own, with isLogin set and no click.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("luis@correo.example", "clave123");
        loginActivity login = loginFromSplash();

        assertTrue(login.isFinishing());
        assertTrue(loginActivity.isLogin);
        assertNotNull(follow(splashActivity.class));
    }
}
