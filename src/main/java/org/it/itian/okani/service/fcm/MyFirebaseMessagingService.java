/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification, unless the user has
 * turned notifications off. onMessageReceived reads the title, message and numeric type from the
 * data payload. For the store and message types it first loads the named store through StoreDAO,
 * then builds the tap intent. A message with no data but with a notification part is shown as a
 * general one. Each send helper only picks the target activity and its extras, and
 * sendNotification builds and posts the notification.
 */
package org.it.itian.okani.service.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.StoreProfileActivity;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.StoreDAO;
import org.it.itian.okani.database.orm.Store;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgServ";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The user setting is checked first, so with notifications off no store lookup and no
        // notification happen at all.
        boolean isNotificationsEnabled = OkaniApplication.isNotificationsEnabled(getApplicationContext());
        if(!isNotificationsEnabled)
        {
            return;
        }

        // The DAO is keyed by the logged-in user's hash key, so the application must have a
        // logged-in user when any message arrives.
        StoreDAO storeDAO = new StoreDAO(DynamoDBManager.getMapper(), OkaniApplication.getLogginedUser(getApplicationContext()).getHashKey());

        Map<String, String> data = remoteMessage.getData();
        // Data messages take precedence: the notification part is read only when the data map is
        // null or empty.
        if (data != null && data.size() > 0) {
            String title     = data.get(NotificationMessageGenerator.TITLE);
            String message   = data.get(NotificationMessageGenerator.MESSAGE);
            String notificationType = data.get(NotificationMessageGenerator.NOTIFICATION_TYPE);

            // FCM data values arrive as strings, so the type is parsed back to the int constants
            // of NotificationType; the type key must be present and numeric, and a number that
            // matches no case posts nothing.
            switch (Integer.parseInt(notificationType))
            {
                case NotificationMessageGenerator.NotificationType.GeneralNotification :
                    sendGeneralNotification(message, title);
                    break;

                case NotificationMessageGenerator.NotificationType.StoreNotification :

                    // Store and message notifications read the same StoreId key, and the whole
                    // Store is loaded so it can be handed to the profile screen.
                    String StoreId    = data.get(NotificationMessageGenerator.STORE_ID);
                    Store updateStore = storeDAO.loadSingleStore(StoreId);
                    // A store id that loads nothing only prints a line and shows no notification.
                    if (updateStore != null)
                    {
                        sendStoreNotification(updateStore, message, title);
                    }
                    else
                    {
                        System.out.println("Invalid StoreId");
                    }
                    break;

                case NotificationMessageGenerator.NotificationType.MessageNotification:

                    StoreId = data.get(NotificationMessageGenerator.STORE_ID);
                    Store messageStore = storeDAO.loadSingleStore(StoreId);
                    if (messageStore != null)
                    {
                        sendStoreMessageNotification(messageStore, message, title);
                    }
                    else
                    {
                        System.out.println("Invalid StoreId");
                    }
                    break;
            }


        } else
            if (remoteMessage.getNotification() != null) {

                // A notification-only message carries no type or store id, so it always opens the
                // home screen.
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                String title = notification.getTitle();
                String message = notification.getBody();
                sendGeneralNotification(message, title);
        }
    }

    /**
     * All notifications use id 0 and request code 0, so each new one replaces the previous one,
     * FLAG_UPDATE_CURRENT gives the tap intent the new extras, and FLAG_ONE_SHOT lets it fire
     * only once.
     */
    private void sendNotification(Intent intent, String messageBody, String title) {

        // CLEAR_TOP brings an existing instance of the target activity to the top, closing the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // A title or body missing from either payload falls back to the shared defaults, so the
        // builder never gets null text.
        if (title == null)
            title = NotificationMessageGenerator.defaultTitle;

        if (messageBody == null)
            messageBody = NotificationMessageGenerator.defaultMessage;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibrate pattern alternates wait and buzz times in milliseconds: wait 1 s, vibrate 1
        // s, wait 1 s.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void sendGeneralNotification(String messageBody, String title) {
        Intent intent = new Intent(this, HomeActivity.class);
        sendNotification(intent, messageBody, title);
    }

    private void sendStoreNotification(Store notifiedStore, String messageBody, String title){
        Intent intent = new Intent(this, StoreProfileActivity.class);
        // The Store goes in as a Parcelable extra, so this cast throws ClassCastException unless
        // Store implements Parcelable.
        intent.putExtra(StoreProfileActivity.STORE_ARG, (Parcelable) notifiedStore);
        sendNotification(intent, messageBody, title);
    }

    private void sendStoreMessageNotification(Store notifiedStore, String messageBody, String title)
    {
        Intent intent = new Intent(this, StoreProfileActivity.class);
        intent.putExtra(StoreProfileActivity.STORE_ARG, (Parcelable) notifiedStore);
        // Setting MESSAGING_REQ to true is the only way this intent differs from a store
        // notification's intent.
        intent.putExtra(StoreProfileActivity.MESSAGING_REQ, true);

        // The store name prefixes the text: store "Cafe" with body "Hi" gives "Cafe : Hi". A null
        // body gives "Cafe : null", because the default is applied only after this concatenation.
        String message = notifiedStore.getName() + " : " + messageBody;
        sendNotification(intent, message, title);

    }

}
