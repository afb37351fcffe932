/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), which can't be had here:
 * a push message of a data map and/or a notification (title and body), built by the host.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mmapData;
    private final Notification mobjNotification;

    /**
     * @param mapData  the data payload, or null for none
     * @param strTitle the notification's title, or null
     * @param strBody  the notification's body, or null; with no title and no body the message
     *                 has no notification
     */
    public RemoteMessage(Map<String, String> mapData, String strTitle, String strBody) {
        mmapData = mapData == null ? Collections.<String, String>emptyMap() : mapData;
        mobjNotification = strTitle == null && strBody == null ? null : new Notification(strTitle, strBody);
    }

    public Map<String, String> getData() {
        return mmapData;
    }

    /**
     * The notification payload, or null when the message has data only.
     */
    public Notification getNotification() {
        return mobjNotification;
    }

    public static class Notification {

        private final String mstrTitle;
        private final String mstrBody;

        private Notification(String strTitle, String strBody) {
            mstrTitle = strTitle;
            mstrBody = strBody;
        }

        public String getTitle() {
            return mstrTitle;
        }

        public String getBody() {
            return mstrBody;
        }
    }
}
