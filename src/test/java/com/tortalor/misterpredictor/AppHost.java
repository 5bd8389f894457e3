/*
 * Base class for the Robolectric tests. Before each test it points the app's network traffic at
 * the backend that backendStandIn runs, signs out of Firebase, resets the app's static state and
 * routes the billing bind intent to a playBillingStandIn. Tests then drive screens with follow,
 * waitFor and the texts helpers, reach the backend directly with api, and cut it off with offline.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tortalor.misterpredictor.classes.prototype;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.backendStandIn;
import billing.playBillingStandIn;

/** The host's part, as a device does it: the backend stand-in, the billing stand-in, and the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * Static, so one backend serves every test in the run: the first test starts it and the rest
     * reuse it.
     */
    static backendStandIn backend;

    @Before
    public void startHost() {
        if (backend == null)
            backend = backendStandIn.start();
        // appController rewrites each request's scheme and host to this value as the request is
        // sent, so setting it per test also undoes an earlier offline call.
        System.setProperty("misterpredictor.api", backend.url());
        FirebaseAuth.getInstance().signOut();
        FirebaseMessaging.getInstance().getTopics().clear();
        // These statics outlive any activity, so each test starts with no login flag and no
        // current activity left over from the test before.
        loginActivity.isLogin = false;
        prototype.currentActivity = null;
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric answers a bindService for this intent by connecting the given binder, so
        // IabHelper.startSetup gets a billing service without a device.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "billing.playBillingStandIn"), new playBillingStandIn(application));
    }

    /** Runs what is due on the main thread until the condition holds, as Volley's answers arrive. */
    static void waitFor(Callable<Boolean> condition) {
        // Polls every 20 ms for up to 15 seconds. fail throws an AssertionError, which is not an
        // Exception, so it passes the catch below unchanged; exceptions from the condition come
        // out wrapped.
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each pass first runs the main-thread tasks that are due, which is where Volley
                // delivers its replies.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > deadline)
                    fail("timed out");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The app's requests from here on find no server: they fail, as with the network down. */
    static void offline() {
        // Port 0 picks a free loopback port. Closing the socket when the block ends leaves that
        // port with nothing listening, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("misterpredictor.api", "http://127.0.0.1:" + closed.getLocalPort());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the app started last, created and shown. */
    static <T extends Activity> T follow(Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the recorded intent keeps its extras, and setup takes the activity through
        // create, start, resume and visible.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** A user signed in who has registered with the team and country given, as teamActivity leaves them. */
    static String registered(String email, String teamId, String teamName, String isocode, String countryName) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secreto");
        // The activity is built but never created; it serves only as a context for writing the
        // preferences.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        prototype.setPreference(context, "teamID", teamId);
        prototype.setPreference(context, "teamName", teamName);
        prototype.setPreference(context, "isocode", isocode);
        prototype.setPreference(context, "countryName", countryName);
        prototype.setPreference(context, "registerSuccesfully", "true");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** What the backend stand-in answers to a form POST of api/PATH/, asked directly as another device would. */
    static JSONObject api(String path, String form) {
        try {
            // For example, api("ranking", "a=1") sends a=1 to /misterpredictor/api/ranking/ on the
            // backend; setDoOutput makes HttpURLConnection send a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/misterpredictor/api/" + path + "/").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // An HTTP error status makes getInputStream throw, which ends as an AssertionError, so
            // only successful JSON answers are returned.
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree, as it would on screen.
        if (view.getVisibility() != View.VISIBLE)
            return out;
        // Buttons are TextViews, so their labels are collected too, and empty texts are left out.
        // A parent's own text comes before its children's, which follow in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static List<String> texts(Activity activity) {
        // Starting at the decor view also takes in the action bar's title.
        return texts(activity.getWindow().getDecorView());
    }
}
