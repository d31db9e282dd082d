/*
 * Receives push messages, parses the first data value as JSON and switches on its "type" field.
 * Most types post a plain notification whose tap opens SplashActivity with extras for that type.
 * Type "7" instead loads an article in the background, may also download its image through
 * getFileFromURL, and shows it through buildNotification or buildNotificationLarge with a custom
 * layout. Those two builders use the mNotificationManager field, which getArticles assigns just
 * before calling them, and they share an id counter in the "notify" preferences; sendNotification
 * keeps its own counter through SharedPreferenceUtility. If parsing fails or a required key is
 * missing in onMessageReceived, the error is caught and no notification is shown.
 */
package com.evrorex.businessworldgobaldergisi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dci.evrorex.retrofit.EvrorexService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.newstand.model.GetArticle;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.SharedPreferenceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyFirebaseListener extends FirebaseMessagingService {
    /**
     * Assigned in getArticles just before either custom builder runs; buildNotification and
     * buildNotificationLarge read it, so they may only be called after that assignment.
     */
    private NotificationManager mNotificationManager;

    public MyFirebaseListener() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage != null) {
            Map<String, String> data = remoteMessage.getData();
            // Only the first value of the data map is read, whatever its key; with several
            // entries, which one comes first depends on the map's iteration order. An empty map
            // skips everything.
            if (data.values().toArray() != null && data.values().toArray().length > 0) {
                String msg = (String) data.values().toArray()[0];
                try {
                    // The value must be JSON object text with a string "type"; getString throws
                    // when a key is missing, which jumps to the outer catch and shows nothing.
                    JSONObject json = new JSONObject(msg);
                    String type = json.getString("type");
                    if (type != null) {
                        switch (type) {
                            case "1":
//                            Normal notification, no special action
                                String title = json.getString("title");
                                String msg1 = json.getString("message");
                                Intent intent = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The intent has no extras, so the splash screen opens normally;
                                // FLAG_ONE_SHOT lets this pending intent be sent only once.
                                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                                        intent, PendingIntent.FLAG_ONE_SHOT);
                                sendNotification(MyFirebaseListener.this, title, msg1, resultPendingIntent);
                                break;
                            case "3":
//                            Show subscription overlay
                                String msg2 = json.getString("message");
                                String title2 = json.getString("title");
                                Intent intent3 = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent3.putExtra("showSubscribe", true);
                                // A unique action per message makes each intent distinct under
                                // Intent.filterEquals, which ignores extras; without it,
                                // FLAG_UPDATE_CURRENT with the shared request code 0 would
                                // overwrite the extras of earlier pending notifications to the
                                // same activity.
                                intent3.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent resultPendingIntent3 = PendingIntent.getActivity(MyFirebaseListener.this, 0,
                                        intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(MyFirebaseListener.this, title2, msg2, resultPendingIntent3);
                                break;
                            case "4":
//                            Open coupon code overlay
                                String msg4 = json.getString("message");
                                String title4 = json.getString("title");
                                // The coupon key is required here; a message without it throws and
                                // produces no notification.
                                String code = json.getString("coupon");
                                Intent intent4 = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent4.putExtra("coupon", code);
                                // Same unique-action reasoning as the subscription case, so this
                                // coupon does not replace another pending intent's extras.
                                intent4.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent resultPendingIntent4 = PendingIntent.getActivity(MyFirebaseListener.this, 0,
                                        intent4, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(MyFirebaseListener.this, title4, msg4, resultPendingIntent4);
                                break;
                            case "5":
//                            Open inside application (link is String in key url)
                                String msg5 = json.getString("message");
                                String title5 = json.getString("title");
                                // For both browser types the "url" key is required and passed
                                // through unchanged; SplashActivity tells the two apart by their
                                // boolean extra.
                                String url5 = json.getString("url");
                                Intent intent5 = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent5.putExtra("openInternalBrowser", true);
                                intent5.putExtra("url", url5);
                                intent5.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent resultPendingIntent5 = PendingIntent.getActivity(MyFirebaseListener.this, 0,
                                        intent5, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(MyFirebaseListener.this, title5, msg5, resultPendingIntent5);
                                break;
                            case "6":
//                            Open externally as web browser
                                String msg6 = json.getString("message");
                                String title6 = json.getString("title");
                                String url6 = json.getString("url");
                                Intent intent6 = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent6.putExtra("openExternalBrowser", true);
                                intent6.putExtra("url", url6);
                                intent6.setAction(Long.toString(System.currentTimeMillis()));
                                PendingIntent resultPendingIntent6 = PendingIntent.getActivity(MyFirebaseListener.this, 0,
                                        intent6, PendingIntent.FLAG_UPDATE_CURRENT);
                                sendNotification(MyFirebaseListener.this, title6, msg6, resultPendingIntent6);
                                break;
                            case "7":
//                            Open specific article inside application
                                String shareId = json.getString("issis");
                                String articleId = json.getString("artid");
                                String articleImage = json.getString("image");
                                String articleBody = json.getString("msg");
                                String keyword = "Evrorex Article";
                                // keyword is optional: when it is absent, getString throws, the
                                // stack trace is printed and the default label assigned just above
                                // stays.
                                try {
                                    keyword = json.getString("keyword");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The magazine id is fixed; the issue and article ids come from
                                // the payload. Nothing is posted here, because the notification
                                // appears only after the background fetch succeeds.
                                getArticles(MyFirebaseListener.this, "20873", shareId, articleId, articleImage, keyword, articleBody);
                                break;
                            default:
                                // Unknown types fall back to a plain notification; get with a cast
                                // throws if title or message is missing or not a string, which
                                // ends in the outer catch.
                                String title3 = (String) json.get("title");
                                String msg3 = (String) json.get("message");
                                Intent intent1 = new Intent(MyFirebaseListener.this, SplashActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PendingIntent resultPendingIntent1 = PendingIntent.getActivity(this, 0,
                                        intent1, PendingIntent.FLAG_ONE_SHOT);
                                sendNotification(MyFirebaseListener.this, title3, msg3, resultPendingIntent1);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the article on a pool thread with a blocking Retrofit call, then, on the main
     * thread, builds a notification that opens it in DetailedArticleActivity. mgzId, issId and
     * articleId reach the task as params[0], params[1] and params[2]; a network error or an empty
     * body gives null, and then no notification is shown.
     */
    private void getArticles(final Context context, String mgzId, String issId, String articleId, final String image, final String keyword, final String message) {
        new AsyncTask<String, Void, GetArticle>() {
            @Override
            protected GetArticle doInBackground(String... params) {
                Call<GetArticle> call = EvrorexService.getDetailedArticleServices().getDetailedArticleShare(params[0], params[1], params[2]);
                try {

                    Response<GetArticle> response = call.execute();
                    // body() is null for a non-success response, which ends the flow the same way
                    // an exception does.
                    return response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final GetArticle getArticle) {
                super.onPostExecute(getArticle);

                if (getArticle != null) {
                    // Assigned here so that the builders called below have a manager to post
                    // through.
                    mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(context, DetailedArticleActivity.class);
                    intent.putExtra("article", getArticle);
                    intent.putExtra("position", 0);
                    intent.putExtra("from", "shared_articles");
                    intent.putExtra("isFromNotification", 1);
                    // A unique action keeps each article's extras separate, as in
                    // onMessageReceived.
                    intent.setAction("" + System.currentTimeMillis());
                    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // A non-empty image selects the two-step path with a downloaded picture;
                    // otherwise the icon layout is posted right away.
                    if (image != null && !image.isEmpty()) {

                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {

                                // The download runs off the main thread; the result is a file
                                // path, an empty string for a short download, or null on error.
                                return getFileFromURL(params[0]);
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);

                                RemoteViews rvTO = new RemoteViews(context.getPackageName(),
                                        R.layout.notification_layout_article);
                                // Html.fromHtml renders any tags in the payload text, so markup in
                                // the message shows as formatting.
                                rvTO.setTextViewText(R.id.notify_message, Html.fromHtml(message));
                                rvTO.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
                                // A keyword equal to the default label, ignoring case, is shown as
                                // is; any other keyword follows a fixed prefix in red, so
                                // "Markets" appears after the prefix in red.
                                if (keyword != null && !keyword.equals("")) {
                                    if (keyword.equalsIgnoreCase("Evrorex Article"))
                                        rvTO.setTextViewText(R.id.mTxtEvrorexNews,
                                                Html.fromHtml(keyword));
                                    else
                                        rvTO.setTextViewText(R.id.mTxtEvrorexNews,
                                                Html.fromHtml("Evrorex: <font color='red'>"
                                                        + keyword + "</font>"));
                                }

                                Bitmap bMap;
                                // decodeFile returns null when the path is null, empty or not a
                                // decodable image, and that null is checked below.
                                if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
                                    bMap = BitmapFactory.decodeFile(s);
                                else
                                    bMap = BitmapFactory.decodeFile(s);
                                rvTO.setImageViewBitmap(R.id.notify_imageView, bMap);
                                // "hh:mm a" gives a 12-hour time, so 14:05 shows as "02:05 PM".
                                String datetime = getDate("hh:mm a");
                                rvTO.setTextViewText(R.id.datenotify, datetime);

                                // If the download fails or is incomplete, bMap is null and no
                                // notification is posted at all, not even the icon-only version.
                                if (bMap != null) {
                                    buildNotificationLarge(context, contentIntent, rvTO, bMap, keyword, message);
                                }

                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
                    } else {
                        RemoteViews rvTO = new RemoteViews(context.getPackageName(),
                                R.layout.notification_layout_wi);
                        rvTO.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));
                        rvTO.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));
                        if (keyword != null && !keyword.equals("")) {
                            if (keyword.equalsIgnoreCase("Evrorex Article"))
                                rvTO.setTextViewText(R.id.mTxtEvrorexNewswi,
                                        Html.fromHtml(keyword));
                            else
                                rvTO.setTextViewText(R.id.mTxtEvrorexNewswi,
                                        Html.fromHtml("Evrorex: <font color='red'>"
                                                + keyword + "</font>"));
                        }

                        // Without an image, the app icon fills the image slot and the standard
                        // builder is used.
                        rvTO.setImageViewResource(R.id.notify_imageViewwi, R.drawable.icon128);
                        String datetime = getDate("hh:mm a");
                        rvTO.setTextViewText(R.id.datenotifywi, datetime);

                        buildNotification(context, contentIntent, rvTO);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mgzId, issId, articleId);
    }

    /**
     * Posts the custom-layout notification with an id read from the "notify" preferences, then
     * stores id + 1 so the next article notification does not replace this one; with no stored
     * value the first uses 0 and saves 1.
     */
    private void buildNotification(Context context, PendingIntent pendingIntent, RemoteViews rvTO) {
        // The app name string serves as both the channel id and the channel name.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences sp = getSharedPreferences("notify", Context.MODE_PRIVATE);
        int id = sp.getInt("notifyId", 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.splash_logo);
        } else {
            mBuilder.setSmallIcon(R.drawable.evrorex_logo_small);
        }
        // Accent color 0x3399FF: 51 is 0x33 in the red byte, 153 is 0x99 in green and 255 is 0xFF
        // in blue.
        mBuilder.setColor(51 << 16 | 153 << 8 | 255);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(rvTO);
        mBuilder.setShowWhen(true);
        mBuilder.setSound(alarmSound);

        // From Android O a notification needs a channel; creating a channel whose id already
        // exists leaves its importance as it was, so repeating this call on every post does not
        // reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(id, mBuilder.build());

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("notifyId", id + 1);
        // commit writes synchronously, so the next notification reads the incremented id.
        editor.commit();
    }

    /**
     * Uses the same id counter, channel and icons as buildNotification and adds a BigPictureStyle
     * so the expanded notification shows the downloaded bitmap; author receives the keyword and
     * msg the article text.
     */
    private void buildNotificationLarge(Context context, PendingIntent pendingIntent, RemoteViews rvTO, Bitmap image, String author, String msg) {
        String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences sp = getSharedPreferences("notify", Context.MODE_PRIVATE);
        int id = sp.getInt("notifyId", 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.splash_logo);
        } else {
            mBuilder.setSmallIcon(R.drawable.evrorex_logo_small);
        }
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(rvTO);
        mBuilder.setShowWhen(true);
        mBuilder.setContentText(Html.fromHtml(author));
        mBuilder.setColor(51 << 16 | 153 << 8 | 255);
        mBuilder.setSound(alarmSound);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(image);
        // Title and summary are wrapped in white font tags for the expanded view.
        bigPictureStyle.setBigContentTitle(Html.fromHtml("<font color='#FFFFFF'>" + msg + "</font>"));
        bigPictureStyle.setSummaryText(Html.fromHtml("<font color='#FFFFFF'>" + author + "</font>"));
        mBuilder.setStyle(bigPictureStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(id, mBuilder.build());

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("notifyId", id + 1);
        editor.commit();
    }

    /**
     * Posts a plain notification with a title and message through its own NotificationManager
     * rather than the field, so it does not depend on getArticles having run. Its id counter lives
     * under "notifyID" in SharedPreferenceUtility and is incremented after each post, separate
     * from the "notify" store used by the article builders.
     */
    private void sendNotification(Context context, String title, String message, PendingIntent pendingIntent) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        SharedPreferenceUtility preferences = SharedPreferenceUtility.getInstance(context);
        int id = preferences.getInt("notifyID");
        String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.evrorex_logo_small)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(id, mBuilder.build());
        preferences.putInt("notifyID", id + 1);
    }

    /**
     * Formats the current time with the default locale and upper-cases the result, so AM/PM
     * markers come out in capitals.
     */
    public static String getDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return sdf.format(calendar.getTime()).toUpperCase();
    }


    // Returns the saved file path, an empty string if the download was incomplete, or null on error.
    public static synchronized String getFileFromURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            String outputPath = "";
            String root = EvrorexApp.ROOT_DIRECTORY;
            // Images go into a hidden folder under the app root directory, which is created on
            // first use.
            File file = new File(root + "/" + ".EvrorexImages");
            if (!file.exists())
                file.mkdirs();
            // The file name is the text after the last '/', once spaces become %20 and single
            // quotes become \'; a URL ending in /img/a b.jpg saves as a%20b.jpg. Two URLs with the
            // same last segment write to the same file.
            String file_name = file.getAbsolutePath() + "/" + url.replace(" ", "%20").replace("'", "\\'").substring(url.replace(" ", "%20").replace("'", "\\'").lastIndexOf('/') + 1);
            FileOutputStream fos = new FileOutputStream(file_name);
            InputStream is = connection.getInputStream();

            // getContentLength is -1 when the server sends no length.
            int dataLength = connection.getContentLength();
            byte[] buffer = new byte[1024];
            int total = 0;
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                total += count;
            }
            fos.close();

            // Any length is accepted when it is unknown; otherwise every byte must have arrived,
            // so 1500 of 2048 bytes returns the empty string.
            if (dataLength < 0 || total == dataLength)
                outputPath = file_name;


            return outputPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
