/*
 * Builds the SNS message string for a general notification, using the same key names that the
 * messaging service reads back from the FCM data map. The payload is nested: the data object is
 * serialised to a string and stored as the value of the GCM platform key. The type is always
 * GeneralNotification, sent as 1.
 */
package org.it.itian.okani.service.fcm;

import com.amazonaws.services.cognitosync.model.Platform;
import com.google.gson.JsonObject;

public class NotificationMessageGenerator
{
    /**
     * An annotation type used only to hold int constants; because they are compile-time constants,
     * they can serve as switch labels.
     */
    @interface NotificationType
    {
        int GeneralNotification = 1;
        int StoreNotification   = 2;
        int MessageNotification = 3;
    }

    public static final String defaultTitle = "Okani Notification";
    public static final String defaultMessage = "This is the default message";

    public static final String TITLE = "Title";
    public static final String MESSAGE = "Message";
    public static final String NOTIFICATION_TYPE = "NotificationType";
    public static final String STORE_ID = "StoreId";

    public static String generateGCMJSON(String msg, final String title)
    {
        JsonObject messageJson = new JsonObject();
        messageJson.addProperty(MESSAGE, msg);
        messageJson.addProperty(TITLE, title);
        messageJson.addProperty(NOTIFICATION_TYPE, NotificationType.GeneralNotification);

        JsonObject dataJson = new JsonObject();
        dataJson.add("data", messageJson);

        JsonObject parentJSON = new JsonObject();
        parentJSON.addProperty(Platform.GCM.name(), dataJson.toString());
        final String jsonStr = parentJSON.toString();
        System.out.println(jsonStr);
        return jsonStr;
    }

}
