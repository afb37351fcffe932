/*
 * Exercises sign-in through `LauncherActivity`'s Facebook and Google buttons and through
 * `LoginFragment` inside `RegisterActivity` for e-mail. The social tests preset the account that
 * `LoginManager` or `GoogleSignInApi` will hand back and store an SNS ARN. They then check which
 * activity starts next and what the stored `User` holds. Google answers are fed back by
 * `answerGoogle`, which replays the started sign-in intent as the result. E-mail users are saved
 * by `emailUser` under an upper-cased key, so the login test also shows that a lower-cased address
 * still signs in.
 */
package org.it.itian.okani;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.it.itian.okani.activity.EditProfileActivity;
import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.LauncherActivity;
import org.it.itian.okani.activity.RegisterActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.fragment.LoginFragment;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook, Google and e-mail sign-in, from the sign-in screens, with their refusals.
 */
public class SignInTest extends AppTestSupport {

    /**
     * Runs after every test. It hands nulls to both account entry points and logs out of the
     * Facebook session, so one test's preset account or login does not carry into the next.
     */
    @After
    public void takeBackAccounts() {
        LoginManager.handAccount(null, null, null, null);
        GoogleSignInApi.handAccount(null, null, null, null);
        LoginManager.getInstance().logOut();
    }

    /** A new Facebook user is created with the device's ARN and completes a profile. */
    @Test
    public void facebookSignInCreatesTheUserAndAsksForACity() {
        String strEmail = unique("fb") + "@mail.example";
        // `unique` keeps ARNs, like e-mails, distinct between tests that use the same mapper.
        String strArn = unique("arn:aws:sns:us-east-1:1:endpoint/GCM/okani/");
        // Saved before the launch, so the user created at sign-in gets this ARN as its only
        // endpoint.
        OkaniApplication.saveSnsARN(app(), strArn);
        // "42" is the Facebook id from which the stored picture URL is built.
        LoginManager.handAccount("42", "Face User", strEmail, null);
        LauncherActivity objLauncher = launch(LauncherActivity.class);

        objLauncher.findViewById(R.id.btn_facebook).performClick();

        // `nextStarted` waits and only peeks, so the intent is still queued for `follow` to take.
        assertEquals(EditProfileActivity.class.getName(), nextStarted(objLauncher));
        EditProfileActivity objProfile = follow(objLauncher, EditProfileActivity.class);
        // The profile opens in create mode; `getIntExtra` would give 0 if the "EDIT_MODE" extra
        // were missing.
        assertEquals(EditProfileActivity.CREATE_PROFILE_MODE, objProfile.getIntent().getIntExtra("EDIT_MODE", 0));
        User objStored = mapper().load(User.class, strEmail);
        assertEquals("Face User", objStored.getName());
        assertEquals("https://graph.facebook.com/42/picture?type=large", objStored.getImage());
        assertEquals(new HashSet<>(Arrays.asList(strArn)), objStored.getEndpointARN());
    }

    /** A known Google user with a city gets this device's ARN added and goes home. */
    @Test
    public void googleSignInFindsTheUserAndGoesHome() {
        City objCity = newCity();
        User objUser = new User();
        objUser.setHashKey(unique("g") + "@mail.example");
        objUser.setName("Google User");
        objUser.setCityId(objCity.getId());
        objUser.setCityName(objCity.getName());
        // This ARN belongs to another device. The final check shows that signing in adds this
        // device's ARN to the set rather than replacing it.
        objUser.addEndpointARN("arn-of-another-device");
        mapper().save(objUser);
        OkaniApplication.saveSnsARN(app(), "arn-of-this-device");
        GoogleSignInApi.handAccount("7", "Google User", objUser.getHashKey(), null);
        LauncherActivity objLauncher = launch(LauncherActivity.class);

        objLauncher.findViewById(R.id.btn_google).performClick();
        // `answerGoogle` pops the started sign-in intent and delivers it back as the result data
        // with RESULT_OK.
        answerGoogle(objLauncher, Activity.RESULT_OK);

        assertEquals(HomeActivity.class.getName(), nextStarted(objLauncher));
        // The locally kept signed-in user carries the stored city, and home is started rather than
        // the profile.
        assertEquals(objCity.getId(), OkaniApplication.getLogginedUser(app()).getCityId());
        assertEquals(new HashSet<>(Arrays.asList("arn-of-another-device", "arn-of-this-device")),
                mapper().load(User.class, objUser.getHashKey()).getEndpointARN());
    }

    @Test
    public void cancelledOrFailedSocialSignInStaysOnTheSignInScreen() {
        LauncherActivity objLauncher = launch(LauncherActivity.class);
        // The connection snackbar is waited for first, so that finding the same text after the
        // Facebook click shows no error message replaced it.
        waitForSnackbar(objLauncher, "Connection is Available now ");

        // This test hands no Facebook account before clicking.
        objLauncher.findViewById(R.id.btn_facebook).performClick();
        idle();
        assertEquals("Connection is Available now ", snackbarText(objLauncher));
        // The snackbar is let go, so the Google failure message can be read next.
        waitForSnackbarToEnd(objLauncher);

        objLauncher.findViewById(R.id.btn_google).performClick();
        // With RESULT_CANCELED, `answerGoogle` sends no data intent.
        answerGoogle(objLauncher, Activity.RESULT_CANCELED);
        waitForSnackbar(objLauncher, "Can't login with gmail, please try again later ...");
        // Nothing was started, so the user stays on the sign-in screen.
        assertNull(shadowOf(objLauncher).getNextStartedActivity());
    }

    @Test
    public void emailSignInGoesHome() {
        User objUser = emailUser();
        RegisterActivity objRegister = launch(RegisterActivity.class);

        // The key was stored upper-cased but is typed lower-cased, so a pass shows the login
        // ignoring the address's case.
        submitLogin(objRegister, objUser.getHashKey().toLowerCase(), "secret1");

        assertEquals(HomeActivity.class.getName(), nextStarted(objRegister));
        assertEquals(objUser.getHashKey(), OkaniApplication.getLogginedUser(app()).getHashKey());
    }

    @Test
    public void emailSignInRefusesBadInputAndAWrongPassword() {
        User objUser = emailUser();
        RegisterActivity objRegister = launch(RegisterActivity.class);

        // A malformed address and a three-character password both fail, and the snackbar joins
        // both messages with " , ".
        submitLogin(objRegister, "not-an-email", "123");
        waitForSnackbar(objRegister, "Enter a valid e-mail address or mobile number , Enter a valid password");
        waitForSnackbarToEnd(objRegister);

        // A valid, known address with the wrong password passes input checks but is refused.
        submitLogin(objRegister, objUser.getHashKey(), "wrong1");
        waitForSnackbar(objRegister, "Invalid Email or password");
        assertNull(shadowOf(objRegister).getNextStartedActivity());
        // After the refusal `getLogginedUser` still returns a user, whose key is empty.
        assertTrue(OkaniApplication.getLogginedUser(app()).getHashKey().isEmpty());
    }

    /** A user signed up by e-mail: its key is the upper-cased address. */
    private static User emailUser() {
        User objUser = new User();
        // The key is upper-cased, as sign-up stores keys.
        objUser.setHashKey((unique("mail") + "@mail.example").toUpperCase());
        objUser.setName("Mail User");
        objUser.setPassword("secret1");
        // The user is given a city, so a successful e-mail login can go straight home.
        objUser.setCityId(newCity().getId());
        mapper().save(objUser);
        return objUser;
    }

    private static void submitLogin(AppCompatActivity objActivity, String strEmail, String strPassword) {
        // The fields are filled in `LoginFragment`'s view, which must already be created; in
        // `RegisterActivity` it is on the page shown at launch.
        View objLogin = fragment(objActivity, LoginFragment.class).getView();
        ((EditText) objLogin.findViewById(R.id.etxt_email)).setText(strEmail);
        ((EditText) objLogin.findViewById(R.id.etxt_password)).setText(strPassword);
        objLogin.findViewById(R.id.btn_login).performClick();
    }

    /** The host answers the Google sign-in activity with its own intent. */
    private static void answerGoogle(Activity objActivity, int nResult) {
        // `getNextStartedActivity` removes the sign-in intent, so `nextStarted` afterwards sees
        // only what the result started.
        Intent objSignIn = shadowOf(objActivity).getNextStartedActivity();
        // For RESULT_OK the same intent comes back as the data; for any other code the data is
        // null.
        shadowOf(objActivity).receiveResult(objSignIn, nResult, nResult == Activity.RESULT_OK ? objSignIn : null);
    }

    /** Waits until an activity is started, and names it. */
    private static String nextStarted(Activity objActivity) {
        // `peekNextStartedActivity` leaves the intent queued, so callers can still `follow` or pop
        // it.
        waitFor("an activity started", () -> shadowOf(objActivity).peekNextStartedActivity() != null);
        return shadowOf(objActivity).peekNextStartedActivity().getComponent().getClassName();
    }
}
