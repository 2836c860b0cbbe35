/*
 * Handles Firebase Cloud Messaging for the app: it stores the device token and turns each incoming
 * data message into either a door-lock refresh or a system notification. The token is saved
 * through User.setFcmId, both when Firebase issues a new one and when an activity asks for the
 * current one through requestFcmId. onMessageReceived copies the data map into a Bundle and checks
 * its "update_locks" key. A non-empty value refreshes the matching lock manager. Otherwise the
 * bundle goes to showNotification, which builds and posts the notification and then publishes a
 * NotificationEvent on the default EventBus.
 */
package com.zenlatia.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.zenlatia.ui.MainActivity;
import com.zenlatia.ui.PortalWebViewActivity;
import com.touchcamp.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.DoorLockManager;
import unnamed.Logger;
import unnamed.NotificationEvent;
import androidx.core.app.NotificationCompat;
import unnamed.OnityLockManager;

/**
 * This service extends {@link FirebaseMessagingService} and handles
 * display of incoming notification message
 */

public class FcmListenerService extends FirebaseMessagingService {

    public static final String LOG_TAG = FcmListenerService.class.getSimpleName();

    /**
     * Shared by requestFcmId's success callback; the token in the result is stored as the user's
     * FCM id.
     */
    public static void saveFcmId(InstanceIdResult instanceIdResult) {
        // save fcm_id
        User.setFcmId(instanceIdResult.getToken());
    }

    /**
     * The token arrives asynchronously. The listener is bound to the activity, so the Tasks API
     * drops it when that activity stops. There is no failure listener, so a failed request stores
     * nothing.
     */
    public static void requestFcmId(Activity activity) {

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {

            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                saveFcmId(instanceIdResult);
            }
        });
    }

    /**
     * Runs for every data message. A lock-update message never reaches showNotification, so it
     * produces neither a notification nor a NotificationEvent.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {

        // get data
        Map<String, String> data = message.getData();

        // convert to bundle
        Bundle bundle = new Bundle();
        // Each value is copied as a string, so later code reads every field by key with getString,
        // and the same bundle is handed on to the EventBus event.
        for (Map.Entry<String, String> stringStringEntry : data.entrySet()) {
            bundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
        }

        // get data type
        String type = data.isEmpty() ? "" : "new_message";

        // A missing key and an empty value both give "", which means no lock update. Any other
        // value skips the notification path, even when it matches neither "onity" nor
        // DoorLockManager.TAG; such a value does nothing at all.
        String updateLocks = bundle.getString("update_locks", "");

        // see if we have to update locks
        if (!updateLocks.equals("")) {

            // The onity manager is set up with the application context first, then loads its key,
            // then refreshes its config, in that order.
            if (updateLocks.equals("onity")) {

                // get onity lock manager
                OnityLockManager onityLockManager = OnityLockManager.getInstance();

                // refresh lock visit actions
                onityLockManager.initialize(getApplicationContext());

                // try to update endpoint
                onityLockManager.loadKey();

                // refresh lock config
                onityLockManager.refreshConfig();

            } else if (updateLocks.equals(DoorLockManager.TAG)) {
                // Any exception thrown while reading the user's visit or refreshing the door lock
                // manager is logged here instead of escaping the message callback.
                try {
                    // get door lock manager
                    if (MainApp.getUser().getVisit() != null) {
                        DoorLockManager dlManager = DoorLockManager.getInstance();
                        // refresh lock visit actions
                        dlManager.initialize(getApplicationContext());
                        // refresh lock config
                        dlManager.updateEndpoint();
                    } else {
                        // Without a visit there is nothing to refresh, so the endpoint update is
                        // skipped and only a warning is logged.
                        Logger.tag(DoorLockManager.TAG).warn("Try to update endpoint, but user has no userVisit");
                    }
                } catch (Exception exception) {
                    Logger.tag(LOG_TAG).error(exception);
                }
            }

            // send to notification process
        } else {
            // display message
            showNotification(this, type, bundle);
        }
    }

    /**
     * Firebase calls this when the token is created or rotated; storing it keeps User's FCM id
     * current without any activity running.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // save fcm_id
        User.setFcmId(token);
    }

    /**
     * Show notification
     *
     * @param context
     * @param type
     * @param bundle
     */
    public final void showNotification(Context context, String type, Bundle bundle) {

        // Only "new_message" builds a notification. The EventBus event at the end is posted for
        // every type, including the "" that an empty payload produces.
        if (type.equals("new_message")) {

            // log for debugging
            Logger.tag(LOG_TAG).debug(bundle.toString());
            // Missing "content" or "message" fall back to the message_read string, and a missing
            // "subtitle" falls back to "", so the builder never receives a missing title or text.
            String content = bundle.containsKey("content") ? bundle.getString("content") : context.getResources().getString(R.string.message_read);
            String subtitle = bundle.containsKey("subtitle") ? bundle.getString("subtitle") : "";
            String message = bundle.containsKey("message") ? bundle.getString("message") : context.getResources().getString(R.string.message_read);
            // The id becomes both the notification id and the "messageId" extra. Messages without
            // it all use 0 and replace one another, and a non-numeric value makes parseInt throw.
            int id_message = bundle.containsKey("id_message") ? Integer.parseInt(bundle.getString("id_message")) : 0;

            // create our pending intent
            PendingIntent pendingIntent;
            Intent intent;

            // Messages that carry "content" open MainActivity with target, udid and csid extras.
            // NEW_TASK is added because the activity is started from a service context rather than
            // an activity.
            if (bundle.containsKey("content")) {
                // create our pending intent
                String target = bundle.getString("target", "0");

                intent = new Intent(context, MainActivity.class);
                intent.putExtra("target", target);
                intent.putExtra("udid", bundle.containsKey("udid") ? bundle.getString("udid") : "");
                intent.putExtra("csid", bundle.containsKey("csid") ? bundle.getString("csid") : "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Tablets get link_external_tablet unchanged. Phones get link_external_smartphone
                // with every "#smartphone:" removed; for example "#smartphone:page" becomes
                // "page".
                if (target.equals("external")) {
                    intent.putExtra("link_external", AppUtils.isTablet() ? bundle.getString("link_external_tablet", "") : bundle.getString("link_external_smartphone", "").replace("#smartphone:", ""));
                }
            } else {

                // Messages without "content" open PortalWebViewActivity in debug mode and
                // MainActivity otherwise, passing only the numeric message id.
                if (MainApp.debugMode) {
                    intent = new Intent(context, PortalWebViewActivity.class);
                } else {
                    intent = new Intent(context, MainActivity.class);
                }

                intent.putExtra("messageId", id_message);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means notifications for the same activity
            // share one PendingIntent, whose extras the newest message replaces. From SDK 31 on,
            // a PendingIntent must say whether it is mutable.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification needs an existing channel, so "default" is created before
            // the builder uses that id. Re-creating it on each message is allowed, and the system
            // keeps the user's settings for a channel that already exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan1 = new NotificationChannel("default", getString(R.string.welcome_ticker_messages), NotificationManager.IMPORTANCE_DEFAULT);
                chan1.enableLights(true);
                chan1.enableVibration(true);
                chan1.setLightColor(getColor(R.color.colorAccent));
                chan1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(chan1);
            }

            // create notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(subtitle)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setAutoCancel(true)
                    .setLights(context.getResources().getColor(R.color.colorAccent), 1000, 3000)
                    .setVibrate(new long[]{100, 200, 300})
                    .setContentIntent(pendingIntent);

            // launch notification
            notificationManager.notify(id_message, builder.build());
        }

        // dispatch a new event
        NotificationEvent newEvent = new NotificationEvent(type, bundle);
        // Subscribers receive the type together with the full bundle, whether or not a
        // notification was shown.
        EventBus.getDefault().post(newEvent);
    }
}
