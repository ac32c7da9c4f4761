package com.allator.pro.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Firebase Cloud Messaging as a device gets it: a data message handed to the app's messaging
 * service, and the notification it posts in the tray.
 */
public final class Pushes {
    private Pushes() {
    }

    /**
     * Delivers a data message (key, value, key, value...) while the app is in the foreground or
     * not; returns the notification posted for it, or null.
     */
    public static Notification receive(boolean foreground, String... data) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        ShadowNotificationManager tray = shadowOf(manager);
        Map<String, String> payload = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            payload.put(data[i], data[i + 1]);
        }
        ITCFirebaseMessagingService service = Robolectric.buildService(ITCFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("pro@fcm.googleapis.com").setData(payload).build());
        List<Notification> posted = tray.getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /** The intent a tap on the notification starts. */
    public static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
