/*
 * Tests the start path and the sign-in screen's connectivity check. `splash` launches
 * `SplashActivity` and advances the main looper one second, and `follow` takes the activity it
 * started: the sign-in screen when signed out, or `HomeActivity` with three tabs when signed in.
 * One test stores an FCM token with no ARN and reruns the application's `onCreate`. It then checks
 * that an SNS endpoint is created for the token and that its ARN is saved locally and on the user.
 * Another test clears the active network so the sign-in screen reports no connection.
 */
package org.it.itian.okani;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;

import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;

import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.LauncherActivity;
import org.it.itian.okani.activity.SplashActivity;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.service.AmazonSNSClientManager;
import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application's start (SNS registration, the splash's routing) and the sign-in screen's
 * connectivity check.
 */
public class StartTest extends AppTestSupport {

    @Test
    public void signedOutStartGoesToSignInWhichFindsTheConnection() {
        LauncherActivity objLauncher = follow(splash(), LauncherActivity.class);
        waitForSnackbar(objLauncher, "Connection is Available now ");
    }

    @Test
    public void signedInStartGoesHome() {
        signIn(newCity());
        HomeActivity objHome = follow(splash(), HomeActivity.class);
        // Three tabs in home's TabLayout show the home screen was built, not just started.
        assertEquals(3, ((TabLayout) objHome.findViewById(R.id.tabs)).getTabCount());
    }

    /** A token stored without an ARN: the start registers it and adds the ARN to the user. */
    @Test
    public void startRegistersAStoredTokenWithSns() {
        User objUser = signIn(newCity());
        String strToken = unique("token");
        OkaniApplication.saveFCMToken(app(), strToken);

        // Calling `onCreate` again reruns the start-up, which registers the stored token.
        app().onCreate();

        // The saved ARN is empty until registration finishes.
        waitFor("the ARN saved", () -> !OkaniApplication.getSnsARN(app()).isEmpty());
        String strArn = OkaniApplication.getSnsARN(app());
        // The endpoint is read back from SNS, and its "Token" attribute must be the stored token.
        assertEquals(strToken, AmazonSNSClientManager.getAmazonSNSInstance().getEndpointAttributes(
                new GetEndpointAttributesRequest().withEndpointArn(strArn)).getAttributes().get("Token"));
        // The user is reloaded on each poll, since the ARN reaches the stored copy some time after
        // the local save.
        waitFor("the ARN added to the user", () -> {
            User objStored = mapper().load(User.class, objUser.getHashKey());
            return objStored.getEndpointARN() != null && objStored.getEndpointARN().contains(strArn);
        });
    }

    @Test
    public void signInWithoutANetworkSaysSo() {
        // With a null active network the connectivity check finds no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LauncherActivity objLauncher = launch(LauncherActivity.class);
        waitForSnackbar(objLauncher, "No Connections are Available ...");
    }

    private static SplashActivity splash() {
        SplashActivity objSplash = launch(SplashActivity.class);
        // One second of main-looper time lets the splash's delayed routing run before `follow`
        // looks for the started activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return objSplash;
    }
}
