/*
 * Starts the app's shared services when the process is created and keeps session state in static
 * members that activities and tasks read. onCreate builds one Cognito credentials provider and
 * hands it to the Cognito Sync, DynamoDB, S3 and SNS client managers. It then initialises the
 * Facebook SDK, makes the picture folder, may start SNS registration and starts system
 * initialisation. The logged-in user, SNS endpoint ARN, FCM token and the notification and
 * tutorial flags live in one private preferences file named by the login_preference string. The
 * general store and city list sit only in static fields.
 */
package org.it.itian.okani;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.enums.LocalEnum;
import org.it.itian.okani.events.OnUserSavedEvent;
import org.it.itian.okani.service.AmazonS3ClientManager;
import org.it.itian.okani.service.AmazonSNSClientManager;
import org.it.itian.okani.service.CognitoSyncClientManager;
import org.it.itian.okani.service.SNSTask;
import org.it.itian.okani.service.SystemInitializationTask;
import org.it.itian.okani.service.UserTask;

public class OkaniApplication extends Application {

    /**
     * Null until setCities is called; nothing here persists it, so it is lost when the process
     * ends.
     */
    private static List<City> mlstCities;
    /**
     * Null until setGeneralStore is called, and likewise kept only in memory.
     */
    private static Store mobjGeneralStore;
    public static final String DEEP_LINK_URL = "https://offers-site.example/offers";
    /**
     * Cached logged-in user: replaced by saveUserInPreferences and rebuilt from preferences by
     * getLogginedUser whenever its hash key is missing or empty.
     */
    private static User mobjUser;
    private static final String IMAGE_DIR = "Okani";
    public static final String PROFILE_IMG_EXT = ".jpg";
    public static String LOG_TAG = "OkaniApplication";
    private static final Regions REGION = Regions.US_EAST_1;
    /**
     * Set by createImageRoot and null before its first call.
     */
    private static File imageRoot = null;

    /**
     * Base of public S3 object URLs in the offers bucket; it ends in a slash so a key can be
     * appended directly.
     */
    public static String IMAGE_URL_CONTXT = "https://s3.amazonaws.com/" + AmazonS3ClientManager.OFFERS_BOKET + "/";

    public static final int INVITE_REQUEST_CODE = 221;

    @Override
    public void onCreate() {
        super.onCreate();
        // Amazon Initialization
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(),
                getString(R.string.aws_identity_pool_id), Regions.US_EAST_1);
        // One credentials provider is shared by all four client managers, and all of them are
        // initialised before any task below is started.
        CognitoSyncClientManager.init(getApplicationContext(), REGION, credentialsProvider);
        DynamoDBManager.init(credentialsProvider);
        AmazonS3ClientManager.init(getApplicationContext(), REGION, credentialsProvider);
        AmazonSNSClientManager.init(REGION, credentialsProvider);

        // FaceBook SDK Initialization
        FacebookSdk.sdkInitialize(getApplicationContext());

        createImageRoot();
        // Runs after the client managers are set up; it starts SNS registration only under the
        // conditions in checkSNSToken.
        checkSNSToken();
        // Loads the general store and the city list into the application.
        new SystemInitializationTask(getApplicationContext(), null).execute();
    }

    private void checkSNSToken() {
        String strToken = OkaniApplication.getFCMToken(getApplicationContext());
        String strEndPointARN = OkaniApplication.getSnsARN(getApplicationContext());

        // Registers only when a token is stored and no endpoint ARN is stored yet, so once
        // saveSnsARN has stored an ARN, startup does not register again. Both getters return an
        // empty string when nothing is saved, so the isEmpty checks decide the outcome.
        if (strToken != null && !strToken.isEmpty() && (strEndPointARN == null || strEndPointARN.isEmpty())) {
            SNSTask snsTask = new SNSTask(getApplicationContext(), strToken);
            snsTask.execute();
        }
    }

    /**
     * Points imageRoot at DCIM/Okani/Pictures on shared external storage and creates the folders
     * when absent. A SecurityException is swallowed and the result of mkdirs is not checked, so
     * imageRoot is set even when the folder could not be made.
     */
    public static void createImageRoot() {
        // Directory where the app's pictures are stored
        imageRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), IMAGE_DIR + "/Pictures");
        try {
            if (!imageRoot.exists()) {
                imageRoot.mkdirs();
            }
        } catch (SecurityException ex) {

        }
    }

    /**
     * With nothing saved, the rebuilt user has an empty hash key, name, image and city name, and
     * city id -1. Callers tell whether someone is logged in by checking the hash key for
     * emptiness, as saveSnsARN does. While logged out, every call builds a new User object.
     */
    public static User getLogginedUser(Context objContext) {
        if (mobjUser == null || mobjUser.getHashKey() == null || mobjUser.getHashKey().isEmpty()) {
            SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
            mobjUser = new User();
            mobjUser.setHashKey(pref.getString(QuickstartPreferences.USER_HASH_KEY, ""));
            mobjUser.setName(pref.getString(QuickstartPreferences.USER_NAME, ""));
            mobjUser.setImage(pref.getString(QuickstartPreferences.USER_IMAGE_URL, ""));
            mobjUser.setCityId(pref.getInt(QuickstartPreferences.USER_CITY_ID, -1));
            mobjUser.setCityName(pref.getString(QuickstartPreferences.USER_CITY_NAME, ""));
        }

        return mobjUser;
    }

    /**
     * With null, the cache is cleared and all five user keys are removed, so the next
     * getLogginedUser returns an empty user. commit writes synchronously on the calling thread.
     */
    public static void saveUserInPreferences(Context objContext, User objUser) {
        mobjUser = objUser;

        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (objUser == null) {
            editor.remove(QuickstartPreferences.USER_HASH_KEY);
            editor.remove(QuickstartPreferences.USER_NAME);
            editor.remove(QuickstartPreferences.USER_IMAGE_URL);

            editor.remove(QuickstartPreferences.USER_CITY_ID);
            editor.remove(QuickstartPreferences.USER_CITY_NAME);
        } else {
            editor.putString(QuickstartPreferences.USER_HASH_KEY, mobjUser.getHashKey());
            editor.putString(QuickstartPreferences.USER_NAME, mobjUser.getName());
            editor.putString(QuickstartPreferences.USER_IMAGE_URL, mobjUser.getImage());

            editor.putInt(QuickstartPreferences.USER_CITY_ID, mobjUser.getCityId());
            editor.putString(QuickstartPreferences.USER_CITY_NAME, mobjUser.getCityName());
        }

        editor.commit();
    }

    /**
     * Returns an empty string when no ARN has been saved.
     */
    public static String getSnsARN(Context objContext) {
        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        String strARN = pref.getString(QuickstartPreferences.SNS_ARN, "");
        return strARN;
    }

    /**
     * Stores the endpoint ARN, or removes it when null. If an ARN was given and a user is logged
     * in, it then starts a UserTask with the addEndpointARN request for that user.
     */
    public static void saveSnsARN(Context objContext, String strEndPointARN) {

        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (strEndPointARN == null) {
            editor.remove(QuickstartPreferences.SNS_ARN);
        } else {
            editor.putString(QuickstartPreferences.SNS_ARN, strEndPointARN);
        }

        editor.commit();

        // getLogginedUser runs first, so mobjUser is loaded from preferences before the next two
        // lines read it.
        if (strEndPointARN != null && !getLogginedUser(objContext).getHashKey().isEmpty()) {
            UserDAO userDAO = new UserDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
            UserTask actTask = new UserTask(objContext, userDAO, mobjUser, OnUserSavedEvent.RequestId.addEndpointARN);
            actTask.execute(strEndPointARN);
        }
    }

    /**
     * Defaults to true, so notifications count as on until setNotificationsEnabled(false) is
     * called.
     */
    public static boolean isNotificationsEnabled(Context objContext) {
        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        Boolean bEnabled = pref.getBoolean(QuickstartPreferences.NOTIFICATIONS_ENABLED, true);

        return bEnabled;
    }

    public static void setNotificationsEnabled(Context objContext, boolean isEnabled) {
        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(QuickstartPreferences.NOTIFICATIONS_ENABLED, isEnabled);
        editor.commit();
    }

    /**
     * True until disableTutorial has been called once; no method here turns it back on.
     */
    public static boolean isShowTutorial(Context objContext) {
        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        Boolean bShow = pref.getBoolean(QuickstartPreferences.SHOW_TUTORIAL, true);

        return bShow;
    }

    public static void disableTutorial(Context objContext) {
        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(QuickstartPreferences.SHOW_TUTORIAL, false);
        editor.commit();
    }

    /**
     * Returns an empty string when no token is stored, which checkSNSToken treats as having no
     * token.
     */
    public static String getFCMToken(Context objContext) {

        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        String strToken = pref.getString(QuickstartPreferences.FCM_TOKEN, "");

        return strToken;
    }

    /**
     * Null removes the key rather than storing a null value.
     */
    public static void saveFCMToken(Context objContext, String strToken) {

        SharedPreferences pref = objContext.getSharedPreferences(objContext.getString(R.string.login_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (strToken == null) {
            editor.remove(QuickstartPreferences.FCM_TOKEN);
        } else {
            editor.putString(QuickstartPreferences.FCM_TOKEN, strToken);
        }

        editor.commit();
    }

    /**
     * Logs out of Facebook only when a current access token exists.
     */
    public static void disconnectFromFacebook() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    public static Store getGeneralStore() {
        return mobjGeneralStore;
    }

    public static void setGeneralStore(Store objStore) {
        mobjGeneralStore = objStore;
    }

    public static Uri buildDeepLink(@NonNull Uri deepLink, Context context) {

        String appCode = context.getString(R.string.app_code);
        String packageName = context.getApplicationContext().getPackageName();

        // Build the link with all required parameters
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(appCode + ".app.goo.gl")
                .path("/")
                .appendQueryParameter("link", deepLink.toString())
                .appendQueryParameter("apn", packageName);

        return builder.build();
    }

    /**
     * Opens the system share chooser with the link as plain-text body. No FLAG_ACTIVITY_NEW_TASK
     * is added, so callers pass an Activity context.
     */
    public static void shareDeepLink(String deepLink, Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Firebase Deep Link");
        sendIntent.putExtra(Intent.EXTRA_TEXT, deepLink);
        context.startActivity(sendIntent);
    }

    /**
     * True when the locale string, such as language_COUNTRY, contains the code of LocalEnum.Arabic
     * anywhere, so region variants also match.
     */
    public static boolean isArabicLocal(Context objContext) {

        Locale current = objContext.getResources().getConfiguration().locale;
        String strLocal = current.toString();
        return strLocal.contains(LocalEnum.Arabic.getCode());
    }

    /**
     * Calls createImageRoot each time so imageRoot is set. For "u1" it returns
     * <DCIM>/Okani/Pictures/u1.jpg. Only the path is built; no file is created.
     */
    public static String getImageFullPath(final String strImgName) {
        createImageRoot();
        return imageRoot.getPath() + "/" + strImgName + PROFILE_IMG_EXT;
    }

    public static String getS3UsersURL(String strImgName) {
        // The S3 client encodes the key twice, so S3 keeps it encoded once (an "@" is stored as
        // "%40"); the URL names that key, encoded once more.
        return IMAGE_URL_CONTXT + "Users/" + Uri.encode(Uri.encode(strImgName));
    }

    public static List<City> getCities() {
        return mlstCities;
    }

    public static void setCities(List<City> mlstCities) {
        OkaniApplication.mlstCities = mlstCities;
    }

    /**
     * Shallow copy: the new ArrayList holds the same item objects. A null source throws
     * NullPointerException in the loop.
     */
    public static <T> List<T> copyList(List<T> source) {
        List<T> dest = new ArrayList<>();
        for (T item : source) {
            dest.add(item);
        }
        return dest;
    }
}
