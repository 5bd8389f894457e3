/*
 * Runs the app from its splash screen and follows each started activity in turn, building it from
 * its intent and printing its class and texts, until no start is pending. It asserts nothing; its
 * output shows which screens the current app state reaches.
 */
package com.tortalor.misterpredictor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: launches the launcher activity as Android does, lets the splash pass and prints each screen reached. */
public class StartApp extends AppHost {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(splashActivity.class).setup().get();
        print(screen);
        // Two simulated seconds let the splash's delayed work run before the first pending intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(screen);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent names its activity by class name; a name that does not load ends the run
            // with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + texts(screen));
    }
}
