/*
 * Receives push messages and handles the notification payload and the data payload separately, so
 * a message carrying both goes through both paths. Notification payloads, while the app is in the
 * foreground, are re-broadcast locally as "pushNotification" and shown in the tray. Data payloads
 * are converted to JSON, and their fields are copied into a local broadcast and into an intent
 * that opens SplashActivity. The tray notification is skipped only for MESSAGE types while the app
 * is in the foreground. Both paths end in showNotificationMessage, which creates a fresh
 * NotificationUtils each time.
 */
package com.allator.pro.firebase;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allator.pro.signIn.SplashActivity;
import com.allator.pro.utilities.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ITCFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = ITCFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            // The sent time is passed as raw epoch milliseconds turned into a string, unlike the
            // formatted receive time used on the data path.
            handleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), String.valueOf(remoteMessage.getSentTime()));
        }

        //Check if message contains data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                Map<String, String> params = remoteMessage.getData();
                // Building from the map copies each string entry, so every field is later read
                // back as a string.
                JSONObject json =  new JSONObject(params);
                handleDataMessage(json);
            } catch (Exception e) {
                // Any failure while converting or handling the data payload is only logged, and no
                // notification is shown.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotification(String title, String message, String timeStamp) {
        // While the app is in the background, FCM normally posts notification payloads to the tray
        // without calling this service, so only the foreground case is handled here.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
            resultIntent.putExtra("message", message);
            showNotificationMessage(getApplicationContext(), title, message, timeStamp, resultIntent);
        }
    }

    private void handleDataMessage(JSONObject jsonObject) {
        Log.e(TAG, "push json: " + jsonObject.toString());

        String type = null, message = null, typeId = null, sourceId = null, targetId = null, extra = null;

        try {
            // extra is optional, but the other five keys are read with getString, which throws
            // JSONException when a key is absent and ends handling before any broadcast or
            // notification.
            if (jsonObject.has("extra")){
                extra = jsonObject.getString("extra");
            }
            type = jsonObject.getString("type");
            message = jsonObject.getString("message");
            typeId = jsonObject.getString("typeId");
            sourceId = jsonObject.getString("sourceId");
            targetId = jsonObject.getString("targetId");
            // The device's receive time, formatted as day-month-year then hour-minute-second on a
            // 12-hour clock.
            String timestamp = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss").format(new Date());
            Log.e(TAG, "type: " + type);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "typeId: " + typeId);
            Log.e(TAG, "timestamp: " + timestamp);

            // Only receivers registered through LocalBroadcastManager in this process get this
            // broadcast, so an open screen can react to the push.
            Intent pushNotification = new Intent("pushNotification");
            if (jsonObject.has("extra")){
                pushNotification.putExtra("extra", extra);
            }
            pushNotification.putExtra("message", message);
            pushNotification.putExtra("type", type);
            pushNotification.putExtra("typeId", typeId);
            pushNotification.putExtra("sourceId", sourceId);
            pushNotification.putExtra("targetId", targetId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            // Carries the same fields as the broadcast, so SplashActivity can route the user when
            // the notification is tapped.
            Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
            if (jsonObject.has("extra")){
                resultIntent.putExtra("extra", extra);
            }
            resultIntent.putExtra("message", message);
            resultIntent.putExtra("type", type);
            resultIntent.putExtra("typeId", typeId);
            resultIntent.putExtra("sourceId", sourceId);
            resultIntent.putExtra("targetId", targetId);
            // MESSAGE pushes reach the tray only when the app is in the background; every other
            // type is always shown.
            if (type.equals("MESSAGE")){
                if (NotificationUtils.isAppIsInBackground(getApplicationContext())) { // app is in background, show the notification in notification tray
                    showNotificationMessage(getApplicationContext(), "iTrust PRO", message, timestamp, resultIntent);
                }
            } else {
                showNotificationMessage(getApplicationContext(), "iTrust PRO", message, timestamp, resultIntent);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        // A new NotificationUtils is created per call, overwriting the field, which therefore
        // holds only the most recent instance.
        notificationUtils = new NotificationUtils(context);
        // When the intent is launched, NEW_TASK with CLEAR_TASK discards the app's existing task,
        // so SplashActivity starts as its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Same flow as showNotificationMessage, but it also passes an image URL through to
     * NotificationUtils.
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
