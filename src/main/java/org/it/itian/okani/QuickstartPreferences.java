/*
 * Names the keys under which OkaniApplication stores user details, the SNS endpoint ARN, the FCM
 * token and the notification and tutorial flags. Changing a value orphans data saved under the old
 * key.
 */
package org.it.itian.okani;

/**
 * Custom Preferences keys to identify each preferences
 */
public class QuickstartPreferences {

    public static String USER_HASH_KEY = "USER_HASH";
    public static String USER_NAME = "USER_NAME";
    public static String USER_IMAGE_URL = "USER_IMAGE_PATH";

    public static String USER_CITY_ID = "USER_CITY_ID";
    public static String USER_CITY_NAME = "USER_CITY_NAME";

    public static String NOTIFICATIONS_ENABLED = "NOTIFICATION_ENABLED";

    public static String SNS_ARN = "SNS_ARN";
    public static String FCM_TOKEN = "TOKEN";
    public static String SHOW_TUTORIAL = "TUTORIAL_SHOWING";
}
