/*
 * Builds and posts tray notifications. It checks the message, wraps the tap intent in a
 * PendingIntent, and creates the channel on Android 8 and later. It then tries to download an
 * optional image, which decides between the picture and long-text styles. isAppIsInBackground is a
 * separate static check of whether a process of this package is running in the foreground.
 */
package com.allator.pro.utilities;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.allator.pro.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Tray notifications for push messages. A tap opens the intent given, through a PendingIntent.
 */
public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();
    private static final String CHANNEL_ID = "allator_notifications";
    /**
     * Every post uses this id, so each notify call replaces the notification shown before and does
     * not stack.
     */
    private static final int NOTIFICATION_ID = 100;

    private final Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * With an image URL that can be loaded, the picture is shown expanded below the message.
     * Nothing is shown for an empty message. Runs the image download on the calling thread, which
     * for push messages is a worker thread.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent
        // whose extras are replaced by the latest intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 31 and later require each PendingIntent to declare mutability, and the immutable
            // flag exists from API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id does not add a second one, so
            // this can run on every post.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());

        // An empty or null URL skips the download. A failed download gives null, which falls back
        // to the text style.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            // In the expanded picture view the summary replaces the content text, so the message
            // stays visible.
            builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(bitmap));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private Bitmap getBitmapFromURL(String imageUrl) {
        try {
            InputStream input = new URL(imageUrl).openStream();
            try {
                // decodeStream returns null for data it cannot decode, which also leads to the
                // text style. The finally block closes the stream either way.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // Any error, such as a malformed URL or a network failure, is logged and turned into
            // no picture.
            Log.e(TAG, "Image not loaded: " + e.getMessage());
            return null;
        }
    }

    /**
     * True unless one of this app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            // Only foreground importance counts; a process that is merely visible counts as
            // background. pkgList holds the packages running in that process.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
