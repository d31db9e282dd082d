/*
 * Tests how the Firebase messaging service turns a push payload into a notification. receive wraps
 * a JSON string in a RemoteMessage under the key message and hands it to a newly created service.
 * It then returns every notification the shadow NotificationManager holds so far, so the count
 * grows across calls within one test. The cases cover each plain type, which opens the splash
 * screen with its extra; the article type with and without an image; an image server that sends no
 * length; and payloads that must post nothing.
 */
package com.evrorex.businessworldgobaldergisi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.newstand.utils.EvrorexApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseListenerTest extends AppTestBase {

    private static List<Notification> receive(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        Robolectric.buildService(MyFirebaseListener.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        return notifications().getAllNotifications();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The content intent is a PendingIntent; its shadow keeps the Intent it was built from.
     */
    private static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    // Android 8 and later show a notification only in a channel that exists.
    private static void assertInItsChannel(Notification notification) {
        // The channel id must be the app's name string, and a channel with that id must have been
        // created.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), notification.getChannelId());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void eachMessageTypePostsItsNotificationOpeningSplash() {
        // Each row holds the type code, the extra JSON fields appended after the message, and the
        // extra name that SplashActivity's intent must carry. Null means only the target class is
        // checked.
        String[][] cases = { // type, extra fields, the extra that SplashActivity gets
                {"1", "", null}, {"3", "", "showSubscribe"}, {"4", ",\"coupon\":\"EVX10\"", "coupon"},
                {"5", ",\"url\":\"https://evrorex.com/in\"", "openInternalBrowser"},
                {"6", ",\"url\":\"https://evrorex.com/out\"", "openExternalBrowser"}, {"9", "", null}};
        for (int i = 0; i < cases.length; i++) {
            // Title and text carry the row's index, so each notification can be told apart from
            // the earlier ones.
            List<Notification> posted = receive("{\"type\":\"" + cases[i][0] + "\",\"title\":\"Title " + i + "\",\"message\":\"Text " + i + "\"" + cases[i][1] + "}");
            // The list holds every notification so far, so after row i it has i + 1 entries and
            // the newest is last.
            assertEquals(i + 1, posted.size());
            Notification notification = posted.get(i);
            assertEquals("Title " + i, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Text " + i, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent intent = target(notification);
            assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
            if (cases[i][2] != null)
                assertTrue(cases[i][2], intent.hasExtra(cases[i][2]));
        }
        // Row 2 is the coupon type and row 4 the external-browser type; both must pass the value
        // on, not just the key.
        assertEquals("EVX10", target(notifications().getAllNotifications().get(2)).getStringExtra("coupon"));
        assertEquals("https://evrorex.com/out", target(notifications().getAllNotifications().get(4)).getStringExtra("url"));
    }

    @Test
    public void articleMessageSavesItsImageAndOpensTheArticle() throws Exception {
        // The image URL points at the API on port 8780, which must serve push5001.png.
        receive("{\"type\":\"7\",\"issis\":\"301\",\"artid\":\"5001\",\"msg\":\"Energy in focus\",\"keyword\":\"Energy\","
                + "\"image\":\"http://localhost:8780/images/push5001.png\"}");
        // The article notification is posted only after a wait, so the test polls until there is
        // one.
        AppRun.waitUntil(() -> notifications().size() == 1);
        // The image is saved under .EvrorexImages in the app's files directory, named after the
        // last segment of the URL.
        assertTrue(new File(EvrorexApp.ROOT_DIRECTORY + "/.EvrorexImages/push5001.png").length() > 0);
        Notification notification = notifications().getAllNotifications().get(0);
        // The keyword, not msg, becomes the notification's text.
        assertEquals("Energy", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A big-picture notification carries the downloaded image.
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));
        assertInItsChannel(notification);

        // The notification's intent opens the article, which shows article 5001's title and text.
        DetailedArticleActivity article = Robolectric.buildActivity(DetailedArticleActivity.class, target(notification)).setup().get();
        assertEquals("The New Energy Map", AppRun.text(article.getWindow().getDecorView(), R.id.article_title));
        assertTrue(AppRun.text(article.getWindow().getDecorView(), R.id.article_text).startsWith("Turkey's energy demand"));

        // an image server that sends its answer in chunks gives no length
        HttpServer chunked = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes the JDK server send the reply chunked, with no Content-Length
            // header; the 3000 zero bytes still arrive.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[3000]);
            exchange.close();
        });
        chunked.start();
        try {
            // getFileFromURL must still save the file and return its absolute path when the length
            // is unknown.
            assertEquals(new File(EvrorexApp.ROOT_DIRECTORY + "/.EvrorexImages/chunked5001.png").getAbsolutePath(),
                    MyFirebaseListener.getFileFromURL("http://localhost:" + chunked.getAddress().getPort() + "/chunked5001.png"));
        } finally {
            // Stopped at once, in finally, so a failed assertion does not leave the server
            // running.
            chunked.stop(0);
        }
    }

    @Test
    public void articleMessageWithoutImageUsesTheTextLayout() {
        // An empty image string makes the service use the custom layout checked below.
        receive("{\"type\":\"7\",\"issis\":\"302\",\"artid\":\"5002\",\"msg\":\"Banks go digital\",\"keyword\":\"Banking\",\"image\":\"\"}");
        AppRun.waitUntil(() -> notifications().size() == 1);
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals(R.layout.notification_layout_wi, notification.contentView.getLayoutId());
        // Inflating the RemoteViews into a throwaway parent lets the test read the text they set.
        View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        // The layout's text is a fixed prefix followed by the keyword.
        assertEquals("Evrorex: Banking", AppRun.text(content, R.id.mTxtEvrorexNewswi));
        assertEquals(DetailedArticleActivity.class.getName(), target(notification).getComponent().getClassName());
        assertInItsChannel(notification);
    }

    @Test
    public void messageThatIsNotJsonOrLacksAFieldPostsNothing() {
        // Three payloads follow: not JSON, a coupon type without its coupon, and an article type
        // without msg, keyword or image; each must be dropped without a crash.
        receive("not json");
        receive("{\"type\":\"4\",\"title\":\"Coupon\",\"message\":\"No code\"}");
        receive("{\"type\":\"7\",\"issis\":\"301\"}");
        // Runs any pending main-looper work, so a notification posted late would still be counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().size());
    }
}
