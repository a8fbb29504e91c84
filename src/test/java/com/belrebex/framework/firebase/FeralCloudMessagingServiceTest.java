/*
 * Tests, under Robolectric, that FeralCloudMessagingService passes a requested Firebase token on
 * to the engine and turns an incoming message into a notification only when it carries a
 * notification payload. setUp empties EngineCalls and fetches the NotificationManager, whose
 * Robolectric shadow lists every posted notification. deliver builds the Firebase messaging intent
 * and runs it through a freshly created service, so each test sees only the notifications it
 * caused.
 */
package com.belrebex.framework.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrebex.engine.EngineCalls;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeralCloudMessagingServiceTest
{
    private NotificationManager notifications;

    @Before
    public void setUp()
    {
        // EngineCalls keeps its record between tests, so it is emptied first; otherwise a token
        // call left from another test would break the single-call assertion.
        EngineCalls.clear();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers one message with the given extras (key, value, ...) to a new service, as Firebase does. */
    private static void deliver(String... extras)
    {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras come in key, value pairs, so an odd count throws on extras[i + 1]; ("from",
        // "sender", "score", "5") gives two string extras.
        for (int i = 0; i < extras.length; i += 2)
        {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // create runs onCreate before startCommand hands the intent over with flags 0 and start id
        // 1.
        Robolectric.buildService(FeralCloudMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void requestedTokenReachesTheEngine() throws Exception
    {
        FeralCloudMessagingService.requestToken();

        // The token task completes on the messaging executor, so the hand-off is waited for.
        List<String> calls = Collections.emptyList();
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and stops at the first
        // recorded call; on timeout calls stays empty and the assertion below fails.
        for (int wait = 0; wait < 100 && calls.isEmpty(); wait++)
        {
            Thread.sleep(50);
            calls = EngineCalls.named("nativeTokenObtained");
        }
        // The same token is fetched again, so the expected call text is built from the real value
        // instead of a fixed one.
        String token = FirebaseMessaging.getInstance(FirebaseApp.getInstance()).blockingGetToken();
        assertEquals(Collections.singletonList("nativeTokenObtained(" + token + ")"), calls);
    }

    @Test
    public void notificationMessagePostsOneNotificationOnThePushChannel()
    {
        // gcm.n.e set to 1 is the flag Firebase reads to treat the message as a notification
        // message; gcm.n.title and gcm.n.body give the title and body, and score is an ordinary
        // data entry.
        deliver("from", "sender", "gcm.n.e", "1", "gcm.n.title", "Patch 1.1", "gcm.n.body", "New campaign", "score", "5");

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("push", notification.getChannelId());
        assertEquals("Patch 1.1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New campaign", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The body is also the big text, so long bodies are shown expanded.
        assertEquals("New campaign", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void dataOnlyAndDeletedMessagesPostNothing()
    {
        // Without gcm.n.e this is a data-only message, and the next one is the deleted_messages
        // event; neither may post anything.
        deliver("from", "sender", "score", "5");
        deliver("message_type", "deleted_messages");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
