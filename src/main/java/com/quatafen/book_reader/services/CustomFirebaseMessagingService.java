/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications.
 * onMessageReceived reads the payload's type and fields, builds the Intent to open, and hands off
 * to one of two builders. showNotificationImage posts at once with a placeholder icon and posts
 * again after Glide, started on the main thread, fetches the profile picture.
 * showNotificationForAction posts one big-text notification. Both open their target on top of
 * HomeActivity, and both post under notification id 1, so a new notification replaces the one
 * already shown.
 */
package com.quatafen.book_reader.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quatafen.book_reader.R;
import com.quatafen.book_reader.tools.GlideApp;
import com.quatafen.book_reader.ui.HomeActivity;
import com.quatafen.book_reader.ui.ViewProfileActivity;

public class CustomFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        final String TAG = "NOTIFICATION";
        Log.e(TAG, "NOTIFICATION IS RECEIVED");
        // Only the data payload is read, so a message with no data entries shows nothing. The
        // "type" value picks the branch, and a missing type or one matching no case shows nothing
        // either.
        if (remoteMessage.getData().size() > 0)
        {
            String type = remoteMessage.getData().get("type");

            Log.e(TAG, "TYPE OF CATEGORY IS " + type);
            // Switching on a null String throws NullPointerException, so a missing type becomes
            // the empty string, which matches no case.
            switch (type == null ? "" : type)
            {
                case "follow":
                    String name = remoteMessage.getData().get("name");
                    String _id = remoteMessage.getData().get("_id");
                    String uid = remoteMessage.getData().get("uid");
                    String prof_url = remoteMessage.getData().get("profile_url");

                    // Only uid travels to the profile screen, as the "uid" extra; name and
                    // profile_url shape the notification itself.
                    Intent intentPro = new Intent(this, ViewProfileActivity.class);
                    intentPro.putExtra("uid", uid);

                    // With no name in the payload, string concatenation yields the title "null ha
                    // empezado a seguirte".
                    name += " ha empezado a seguirte";
                    // A profile_url selects the path that loads that picture as the large icon;
                    // without one the plain notification with the app logo is posted.
                    if (prof_url != null)
                        showNotificationImage(name, "Descubre que tiene este perfil", intentPro, prof_url);
                    else
                        showNotificationForAction(name, "Descubre que tiene este perfil", intentPro);
                    break;
                case "enconding":
                    Log.e(TAG, "NOTIFICATION IS SHOWING");

                    // Inside showNotificationForAction this intent is stacked on a second
                    // HomeActivity intent.
                    Intent intent = new Intent(this, HomeActivity.class);
                    showNotificationForAction("Tu video ya esta publico", "Comparte con todos tus amigos", intent);
                    break;
            }
        }
    }

    private void showNotificationImage(String title, String message, Intent intent, String prof_url)
    {
        // The clock value cast to int keeps its low 32 bits and is used only as the PendingIntent
        // request code, so notifications built at different moments get separate PendingIntents
        // rather than FLAG_UPDATE_CURRENT rewriting one shared record.
        final int id = (int) System.currentTimeMillis();
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final String CHANNEL_ID = "channel-01";
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentHome = new Intent(this, HomeActivity.class);
        // Tapping starts both intents as one back stack, with intentHome at the bottom and the
        // target on top, so Back from the target lands on HomeActivity; CLEAR_TASK drops whatever
        // was in the app's task first.
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        PendingIntent resultPendingIntent = PendingIntent.getActivities(this, id, new Intent[]{intentHome, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from Android O; creating one that already exists leaves its
        // importance as the user has it, so calling this on every message is fine.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }
        // The bundled books image is the large icon until one of the Glide callbacks below
        // replaces it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.books);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmap)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(title)
                .setSound(null)
                .setAutoCancel(true)
                .setContentText(message);

        // 64 dp in pixels, for example 64 × 3.0 density = 192 px; the value serves both as the
        // Glide override and as the size reported from getSize.
        final int largeIconSize = Math.round(64.0f * getResources().getDisplayMetrics().density);
        // setting notification with image url
        final CustomFirebaseMessagingService context = this;
        // Glide targets must be started on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                GlideApp.with(CustomFirebaseMessagingService.this)
                        .asBitmap()
                        .load(prof_url)
                        .override(largeIconSize, largeIconSize)
                        .placeholder(R.drawable.avatar)
                        .into(new BaseTarget<Bitmap>()
                        {
                            @Override
                            public void onLoadStarted(Drawable placeholder)
                            {
                                super.onLoadStarted(placeholder);
                                // The placeholder passed in is the avatar drawable set above,
                                // unwrapped to a Bitmap for the icon.
                                mBuilder.setLargeIcon(((BitmapDrawable) placeholder).getBitmap());
                                TaskStackBuilder.create(context).addNextIntentWithParentStack(intent);
                                mBuilder.setContentIntent(resultPendingIntent);
                                // Show the notification with the placeholder now;
                                // it is shown again once the bitmap arrives.
                                if (notificationManager != null)
                                {
                                    Notification n = mBuilder.build();
                                    // The defaults bits add the system vibration, sound and
                                    // lights, and FLAG_AUTO_CANCEL removes the notification once
                                    // tapped.
                                    n.defaults |= Notification.DEFAULT_VIBRATE;
                                    n.defaults |= Notification.DEFAULT_SOUND;
                                    n.defaults |= Notification.DEFAULT_LIGHTS;
                                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                                    // Id 1 is fixed, so the later post from onResourceReady or
                                    // onLoadFailed updates this same notification in place.
                                    notificationManager.notify(1, n);
                                }
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                            {
                                // The bitmap, already decoded at largeIconSize because of
                                // override, replaces the placeholder, and the post under id 1
                                // updates the visible notification.
                                mBuilder.setLargeIcon(resource);
                                TaskStackBuilder.create(context).addNextIntentWithParentStack(intent);
                                mBuilder.setContentIntent(resultPendingIntent);

                                if (notificationManager != null)
                                {
                                    Notification n = mBuilder.build();
                                    n.defaults |= Notification.DEFAULT_VIBRATE;
                                    n.defaults |= Notification.DEFAULT_SOUND;
                                    n.defaults |= Notification.DEFAULT_LIGHTS;
                                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                                    notificationManager.notify(1, n);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable)
                            {
                                super.onLoadFailed(errorDrawable);
                                // Without an error drawable the builder keeps the last large icon
                                // it had, such as the placeholder from onLoadStarted, and the
                                // notification is still posted.
                                if (errorDrawable != null)
                                    mBuilder.setLargeIcon(((BitmapDrawable) errorDrawable).getBitmap());
                                TaskStackBuilder.create(context).addNextIntentWithParentStack(intent);

                                mBuilder.setContentIntent(resultPendingIntent);

                                if (notificationManager != null)
                                {
                                    Notification n = mBuilder.build();
                                    n.defaults |= Notification.DEFAULT_VIBRATE;
                                    n.defaults |= Notification.DEFAULT_SOUND;
                                    n.defaults |= Notification.DEFAULT_LIGHTS;
                                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                                    notificationManager.notify(1, n);
                                }
                            }

                            @Override
                            public void getSize(SizeReadyCallback cb)
                            {
                                // Answering at once with the fixed size lets Glide decode without
                                // waiting for a view layout, which this notification target never
                                // has.
                                cb.onSizeReady(largeIconSize, largeIconSize);
                            }

                            @Override
                            public void removeCallback(SizeReadyCallback cb)
                            {
                            }
                        });
            }
        });
    }

    private void showNotificationForAction(String title, String message, Intent intent)
    {
        // As in showNotificationImage, this value is only the PendingIntent request code.
        final int id = (int) System.currentTimeMillis();
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This is a different channel from the image path, so the two kinds of notification keep
        // separate user settings.
        final String CHANNEL_ID = "channel-01-gallicultura";

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intentHome = new Intent(this, HomeActivity.class);
        // This is the same two-activity stack as the image path, but here intentHome carries no
        // flags of its own.
        PendingIntent resultPendingIntent = PendingIntent.getActivities(this, id, new Intent[]{intentHome, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            CharSequence name = "gallicultura";
            String description = "Gallicultura Red Social";

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mChannel.setShowBadge(true);
            mChannel.setDescription(description);
            // Public visibility lets the full content show on the lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannel);
        }
        // The marker is the three characters slash and n, not a newline escape. Splitting starts
        // at index 1, so text before the first marker is dropped and each kept part is prefixed
        // with a line separator: "a/nb/nc" becomes line break, b, line break, c, while "a/n"
        // splits to only ["a"] and leaves an empty message.
        if (message.contains("/n"))
        {
            String[] parts = message.split("/n");
            StringBuilder total = new StringBuilder();
            for (int i = 1; i < parts.length; i++)
            {
                total.append(System.getProperty("line.separator"));
                total.append(parts[i]);
            }
            message = total.toString();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // From Android O the channel's settings decide sound, vibration and importance, while
        // setSound, setVibrate, setPriority and setDefaults take effect on older versions. The
        // vibrate pattern alternates wait and buzz times in milliseconds, starting with a 500 ms
        // wait.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 500, 500, 500})
                .setStyle(new NotificationCompat.BigTextStyle().
                        bigText(message))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(message);

        android.app.TaskStackBuilder stackBuilder = android.app.TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        mBuilder.setContentIntent(resultPendingIntent);

        if (mNotificationManager != null)
            mNotificationManager.notify(1, mBuilder.build());
    }

}
