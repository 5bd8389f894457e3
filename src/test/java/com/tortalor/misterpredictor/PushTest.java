/*
 * Robolectric tests of the app's Firebase messaging and instance-ID services. push turns
 * alternating key and value strings into the data of a RemoteMessage, hands it to a freshly
 * created messaging service and returns the title and text of the notification posted;
 * notification asserts exactly one is present. The token test depends on
 * prototype.currentActivity: with it null a refresh leaves the backend untouched, with an activity
 * set the backend user gets the token and the stored team back.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.classes.prototypeFirebaseInstanceIDService;
import com.tortalor.misterpredictor.classes.prototypeFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 20 and 21: a push notification, a token refresh. */
public class PushTest extends AppHost {

    /** The notification shown after the data message given is delivered: its title and text. */
    private static List<String> push(String... keysAndValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        // Arguments are read in pairs, key then value; an odd count throws on the last key, and no
        // arguments give an empty data map.
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        // Calling onMessageReceived directly skips Firebase delivery; the service is built and
        // created through Robolectric so it has a context to post from.
        Robolectric.buildService(prototypeFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Notification shown = notification();
        return Arrays.asList(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)), String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // missingTitleOrBodyTakeDefaults pushes three times in one test and still expects one
        // notification, so each post must replace the previous one rather than add another.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void dataMessageShowsNotificationThatOpensMain() throws Exception {
        assertEquals(Arrays.asList("Gol de Atletico Rhin", "Atletico Rhin 1 - 0 Sporting Elba"),
                push("title", "Gol de Atletico Rhin", "body", "Atletico Rhin 1 - 0 Sporting Elba", "type", "match"));

        // Sending the content intent must start mainActivity; the mask checks CLEAR_TOP is set
        // regardless of any other flags.
        notification().contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void missingTitleOrBodyTakeDefaults() throws Exception {
        // A missing title becomes "MisterPredictor" and a missing body "PushNotification", each
        // independently; the type key plays no part in the text.
        assertEquals(Arrays.asList("MisterPredictor", "PushNotification"), push());
        assertEquals(Arrays.asList("MisterPredictor", "Nueva jornada"), push("body", "Nueva jornada"));
        assertEquals(Arrays.asList("Premios", "PushNotification"), push("title", "Premios", "type", "award"));
    }

    @Test
    public void tokenRefreshSendsTokenWhenAScreenIsUp() throws Exception {
        mainActivity main = DrawerScreensTest.main("token.uno@correo.example");
        String uid = prototype.getUserValue(main, "UID");
        String token = FirebaseInstanceId.getInstance().getToken();
        // Opening a screen already sends the current token, so the test waits for that before
        // overwriting it.
        waitFor(() -> token.equals(SettingsTest.user(uid).getString("token")));
        prototypeFirebaseInstanceIDService service = Robolectric.buildService(prototypeFirebaseInstanceIDService.class).create().get();

        // The backend held an older token and team; with no screen up nothing is sent.
        api("users/update", "user_id=" + uid + "&token=viejo&team_id=1004");
        prototype.currentActivity = null;
        service.onTokenRefresh();
        // The fixed deadline gives a send half a second to happen; the wait passes when the time
        // is up whether or not anything was sent.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("viejo", SettingsTest.user(uid).getString("token"));

        prototype.currentActivity = main;
        service.onTokenRefresh();
        waitFor(() -> token.equals(SettingsTest.user(uid).getString("token")));
        // The refresh also sends the app's team 1001, replacing the 1004 written above.
        assertEquals("1001", SettingsTest.user(uid).getString("team_id"));
    }
}
