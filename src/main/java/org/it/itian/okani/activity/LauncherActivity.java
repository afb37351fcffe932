/*
 * Sign-in screen offering Facebook, Google and email registration. Facebook and Google sign-in
 * each fill mobjRegisterUser from the provider profile and run SocialMediaUserLoginTask. That task
 * looks the user up by hash key, either saving a new user or adding this device's SNS endpoint ARN
 * to the stored one, and then replaces mobjRegisterUser with the stored record. On success,
 * goToHomeActivity either saves the user and opens HomeActivity or sends the user to profile
 * creation, depending on the city id. The email option opens RegisterActivity, and a connectivity
 * check started in onCreate reports through onConnectionCheckResult.
 */
package org.it.itian.okani.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crash.FirebaseCrash;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.enums.MessageState;
import org.it.itian.okani.enums.SocialMediaEnum;
import org.it.itian.okani.service.BaseAWSCallTask;
import org.it.itian.okani.utl.NetworkConnectionUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity implements NetworkConnectionUtil.OnResultListener {
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from
     * Facebook's.
     */
    public static int GOOGLE_SIGN_IN_CODE = 35;
    LinearLayout mbtnFacebook;
    LinearLayout mbtnEmail;
    LoginButton mfbLoginButton;
    CallbackManager mCallbackManager;
    LinearLayout mbtnGooglePlus;
    SignInButton mgoogleLoginButton;
    GoogleApiClient mGoogleApiClient;
    /**
     * Filled by whichever provider signed in, read by the login task's background step and then
     * overwritten with the stored user, so its final value is what goToHomeActivity receives.
     */
    User mobjRegisterUser;
    User mobjLoadedUser;
    CoordinatorLayout mlayoutCoordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        mlayoutCoordinator = (CoordinatorLayout) findViewById(R.id.coordinLayout);
        mbtnFacebook = (LinearLayout) findViewById(R.id.btn_facebook);
        mbtnEmail = (LinearLayout) findViewById(R.id.btn_email);
        mfbLoginButton = (LoginButton) findViewById(R.id.login_button);
        mbtnGooglePlus = (LinearLayout) findViewById(R.id.btn_google);
        mgoogleLoginButton = (SignInButton) findViewById(R.id.google_login_button);
        // The email permission lets the email serve as the user's hash key. Without it, the
        // id-based key below is used.
        mfbLoginButton.setReadPermissions("email", "public_profile");
        mCallbackManager = CallbackManager.Factory.create();
        mfbLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            mobjRegisterUser = new User();
                            // The id is required, and getString throws JSONException when it is
                            // absent. The email uses optString, which yields an empty string
                            // instead of throwing when the field is missing.
                            String id = object.getString("id");
                            String email = object.optString("email");
                            if (email != null && !email.isEmpty()) {
                                // Example: a profile with an email gets that email as its hash
                                // key. A profile with id 42 and no email gets "42" followed by the
                                // @facebook.com suffix.
                                mobjRegisterUser.setHashKey(email);
                            }
                            else
                                mobjRegisterUser.setHashKey(id + "@facebook.com");
                            mobjRegisterUser.setName(object.getString("name"));
                            // The picture is stored as a Graph API URL built from the id; it is
                            // not downloaded here.
                            String imageUrl = "https://graph.facebook.com/" + id + "/picture?type=large";
                            mobjRegisterUser.setImage(imageUrl);
                            SocialMediaUserLoginTask socialMediaUserLoginTask =
                                    new SocialMediaUserLoginTask(getApplicationContext(), SocialMediaEnum.FACEBOOK);
                            // The dialog is hidden by the task's onSuccess or onFailure.
                            showBlockingProgressDialog();
                            socialMediaUserLoginTask.execute(accessToken.getToken());
                        } catch (JSONException e) {
                            FirebaseCrash.report(e);
                            showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, "Can't login with facebook, please try again later ...");
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // The Graph me request returns only the listed fields: id, name and email, which
                // are exactly those read in onCompleted.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                FirebaseCrash.report(error);
                showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, "Can't login with facebook, please try again later ...");
            }
        });
        mbtnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom button forwards its click to the Facebook LoginButton, whose
                // registered callback above receives the outcome.
                mfbLoginButton.performClick();
            }
        });

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Any Google API connection failure is reported as a login failure.
                        showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, "Can't login with gmail, please try again later ...");
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mbtnGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The dialog is shown before the Google sign-in screen opens, and onActivityResult
                // hides it when the result returns.
                showBlockingProgressDialog();
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN_CODE);
            }
        });
        mbtnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(LauncherActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }
        });
        NetworkConnectionUtil.hasActiveInternetConnection(getApplicationContext(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first goes to Facebook's CallbackManager, which is how the LoginButton
        // callback gets its outcome. The Google request code is then checked on its own.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == GOOGLE_SIGN_IN_CODE) {
            // The dialog is hidden as soon as the result arrives and shown again below only if the
            // login task starts.
            hideProgrssDialog();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                mobjRegisterUser = new User();
                mobjRegisterUser.setHashKey(acct.getEmail());
                mobjRegisterUser.setName(acct.getDisplayName());
                // A Google account may have no photo; in that case the image stays unset.
                if (acct.getPhotoUrl() != null) {
                    String imageUrl = acct.getPhotoUrl().toString();
                    mobjRegisterUser.setImage(imageUrl);
                }
                SocialMediaUserLoginTask socialMediaUserLoginTask =
                        new SocialMediaUserLoginTask(getApplicationContext(), SocialMediaEnum.GOOGLE_PLUS);
                showBlockingProgressDialog();
                socialMediaUserLoginTask.execute(acct.getEmail());
            } else {
                showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, "Can't login with gmail, please try again later ...");
            }
        }
    }

    @Override
    public void onConnectionCheckResult(boolean isSuccess) {
        if (isSuccess)
            showMessageOnSnackbar(mlayoutCoordinator, MessageState.SUCCESS, "Connection is Available now ");
        else
            showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, "No Connections are Available ...");
    }

    private class SocialMediaUserLoginTask extends BaseAWSCallTask {

        private SocialMediaEnum mediaEnum;

        public SocialMediaUserLoginTask(Context context, SocialMediaEnum socialMediaEnum) {
            super(context);
            mediaEnum = socialMediaEnum;
        }

        @Override
        protected void callToExecute(String... params) throws Exception {
            // The DAO is keyed by the candidate's hash key, which is the email, or the id-based
            // key for Facebook.
            UserDAO userDAO = new UserDAO(DynamoDBManager.getMapper(), mobjRegisterUser.getHashKey());
            User existingUser = userDAO.getExistingUser(mobjRegisterUser.getHashKey());
            String endpointARN = OkaniApplication.getSnsARN(getApplicationContext());
            // New user: this device's endpoint ARN is attached when one is known, and the provider
            // profile is saved as it is.
            if (existingUser == null) {
                if (endpointARN != null && !endpointARN.isEmpty())
                    mobjRegisterUser.addEndpointARN(endpointARN);
                userDAO.saveUser(mobjRegisterUser);
            } else {
                if (endpointARN != null && !endpointARN.isEmpty()) {
                    // Existing user: the record is saved again only when addEndpointARN reports
                    // the ARN as added, so repeat logins from the same device do not rewrite it.
                    boolean isAdded = existingUser.addEndpointARN(endpointARN);
                    if (isAdded)
                        userDAO.saveUser(existingUser);
                }
                // The stored record replaces the provider profile, so its saved city decides the
                // next screen. The name and image just fetched from the provider are not applied
                // to it.
                mobjRegisterUser = existingUser;
            }
        }

        @Override
        protected void onSuccess() {
            hideProgrssDialog();
            // The dialog is hidden before moving on, and the user passed on is either the saved
            // new profile or the stored record.
            goToHomeActivity(mobjRegisterUser);
        }

        @Override
        protected void onFailure(String failureMessage) {
            // The Facebook session is disconnected on every failure, whichever provider was used,
            // before the message is shown.
            OkaniApplication.disconnectFromFacebook();
            LauncherActivity.this.hideProgrssDialog();
            showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, failureMessage);
        }
    }

    private void goToHomeActivity(User user){
        // A city id above zero counts as a finished profile. Only in that case is the user saved
        // to preferences and HomeActivity opened.
        if (user.getCityId() > 0){
            OkaniApplication.saveUserInPreferences(getApplicationContext(), user);
            Intent homeIntent = new Intent(
                    getApplicationContext(), HomeActivity.class
            );
            startActivity(homeIntent);
            finish();
        }else {
            // Users without a city complete their profile first
            Intent editProfileIntent = new Intent(
                    getApplicationContext(), EditProfileActivity.class
            );
            // Without a city, the user is passed as an extra in create mode and is not saved to
            // preferences here. Both branches call finish, so back does not return to this screen.
            editProfileIntent.putExtra(EditProfileActivity.USER_ARG, user);
            editProfileIntent.putExtra(EditProfileActivity.EDIT_ACTIVITY_MODE, EditProfileActivity.CREATE_PROFILE_MODE);
            startActivity(editProfileIntent);
            finish();
        }
    }
}
