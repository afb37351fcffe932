/*
 * Exercises the Firebase registration and messaging services directly under Robolectric.
 * refreshToken hands a token to FirebaseInstanceId and calls onTokenRefresh on a newly built
 * registration service, and receive passes a RemoteMessage to a newly built messaging service. The
 * token tests then read the token and SNS endpoint ARN kept in the application, and the endpoint
 * stored on the user. The notice tests read the posted notification from the shadow
 * NotificationManager and the intent saved in its content PendingIntent. data builds each payload
 * from a type and an optional store id, and takeBackToken clears the handed token after every
 * test.
 */
package org.it.itian.okani;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.StoreProfileActivity;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.service.AmazonSNSClientManager;
import org.it.itian.okani.service.fcm.MyFirebaseMessagingService;
import org.it.itian.okani.service.fcm.MyFirebaseRegistrationService;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the token refresh that keeps the SNS endpoint in step, and the notices that arrive.
 */
public class PushTest extends AppTestSupport {

    @After
    public void takeBackToken() {
        // Runs after each test so a later test does not receive this test's token.
        FirebaseInstanceId.handToken(null);
    }

    /** The token is kept, an endpoint made for it and stored on the user; a new token updates that endpoint. */
    @Test
    public void tokenRefreshKeepsEndpointInStep() {
        User objUser = signIn(newCity());
        String strToken = unique("token");
        refreshToken(strToken);
        assertEquals(strToken, OkaniApplication.getFCMToken(app()));
        String strArn = OkaniApplication.getSnsARN(app());
        // The ARN is checked against the token just handed over; false is taken here to mean the
        // endpoint is in step with it.
        assertFalse(AmazonSNSClientManager.isEndporintNeedUpdate(strArn, strToken));
        waitFor("the endpoint on the user", () -> {
            User objStored = mapper().load(User.class, objUser.getHashKey());
            // The check uses contains, not equals, so the stored value only has to include the
            // ARN.
            return objStored.getEndpointARN() != null && objStored.getEndpointARN().contains(strArn);
        });

        String strNewToken = unique("token");
        refreshToken(strNewToken);
        // A second refresh keeps the same ARN, so the existing endpoint is updated rather than
        // replaced.
        assertEquals(strArn, OkaniApplication.getSnsARN(app()));
        assertFalse(AmazonSNSClientManager.isEndporintNeedUpdate(strArn, strNewToken));
    }

    /** A stored endpoint that SNS no longer knows is replaced by a new one. */
    @Test
    public void unknownEndpointIsMadeAgain() {
        // unique keeps this ARN from matching any endpoint made earlier, so SNS does not know it.
        String strGone = "arn:aws:sns:us-east-1:1:endpoint/GCM/okani/" + unique("gone");
        OkaniApplication.saveSnsARN(app(), strGone);
        String strToken = unique("token");
        refreshToken(strToken);
        String strArn = OkaniApplication.getSnsARN(app());
        // The refresh drops the unknown ARN and saves a new one that is in step with the token.
        assertNotEquals(strGone, strArn);
        assertFalse(AmazonSNSClientManager.isEndporintNeedUpdate(strArn, strToken));
    }

    /** General, store and message notices each open their screen. */
    @Test
    public void noticesOpenTheirScreens() {
        signIn(newCity());
        Store objStore = newStore("Noticed");

        // Type 1 with no store opens HomeActivity, and the title comes from the data's Title,
        // "Sale".
        Intent objIntent = notice(data("1", null), null);
        assertEquals(HomeActivity.class.getName(), objIntent.getComponent().getClassName());
        assertEquals("Sale", shadowOf(lastNotice()).getContentTitle().toString());

        // Type 2 with a store id opens StoreProfileActivity with the store as a parcelable extra
        // and MESSAGING_REQ false; type 3 sets MESSAGING_REQ true, and its text joins the store
        // name and message as "Noticed : Half price".
        objIntent = notice(data("2", objStore.getId()), null);
        assertEquals(StoreProfileActivity.class.getName(), objIntent.getComponent().getClassName());
        assertEquals(objStore.getId(), ((Store) objIntent.getParcelableExtra(StoreProfileActivity.STORE_ARG)).getId());
        assertFalse(objIntent.getBooleanExtra(StoreProfileActivity.MESSAGING_REQ, false));

        objIntent = notice(data("3", objStore.getId()), null);
        assertTrue(objIntent.getBooleanExtra(StoreProfileActivity.MESSAGING_REQ, false));
        assertEquals("Noticed : Half price", shadowOf(lastNotice()).getContentText().toString());

        // With no data and a notification title, the notification part gives the title "Plain" and
        // the body, and the notice opens HomeActivity.
        objIntent = notice(null, "Plain");
        assertEquals(HomeActivity.class.getName(), objIntent.getComponent().getClassName());
        assertEquals("Plain", shadowOf(lastNotice()).getContentTitle().toString());
    }

    /** Nothing is shown while notices are off, nor for a store that is not there. */
    @Test
    public void noNoticeWhenOffOrStoreUnknown() {
        signIn(newCity());
        Store objStore = newStore("Quiet");
        // With notices off, even a notice for an existing store posts nothing.
        OkaniApplication.setNotificationsEnabled(app(), false);
        receive(new RemoteMessage(data("2", objStore.getId()), "Sale", "Half price"));
        assertTrue(notices().getAllNotifications().isEmpty());

        OkaniApplication.setNotificationsEnabled(app(), true);
        // With notices back on, a store id that matches no store also posts nothing.
        receive(new RemoteMessage(data("2", unique("no-store")), null, null));
        assertTrue(notices().getAllNotifications().isEmpty());
    }

    private static void refreshToken(String strToken) {
        FirebaseInstanceId.handToken(strToken);
        // A new service is built on each call, so no service object's state carries over from one
        // refresh to the next.
        Robolectric.buildService(MyFirebaseRegistrationService.class).create().get().onTokenRefresh();
    }

    /**
     * Every payload has the same Title and Message; only the type and StoreId vary, and a null
     * store id leaves the StoreId key out instead of storing null.
     */
    private static Map<String, String> data(String strType, String strStoreId) {
        Map<String, String> mapData = new HashMap<>();
        mapData.put("NotificationType", strType);
        mapData.put("Title", "Sale");
        mapData.put("Message", "Half price");
        if (strStoreId != null) {
            mapData.put("StoreId", strStoreId);
        }
        return mapData;
    }

    private static void receive(RemoteMessage objMessage) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(objMessage);
    }

    /** Receives a data or a plain notice and gives the intent its notification opens. */
    private static Intent notice(Map<String, String> mapData, String strTitle) {
        // A null title gives a message with no notification part, carrying only the data map.
        receive(new RemoteMessage(mapData, strTitle, strTitle == null ? null : "Body"));
        // Reads the intent saved in the content PendingIntent of the notification at index 0.
        return shadowOf(lastNotice().contentIntent).getSavedIntent();
    }

    private static Notification lastNotice() {
        // Index 0 of the notifications the shadow manager holds.
        return notices().getNotification(0);
    }

    private static ShadowNotificationManager notices() {
        // The shadow of the application's NotificationManager records posted notifications so
        // tests can read them back.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
