/*
 * Main screen after sign-in. It holds a tabbed ViewPager whose selected page sets the toolbar
 * title, plus a search button, App Invite deep-link handling, logout and a first-run tutorial.
 * onCreate builds the pager and starts the deep-link lookup. When the tutorial flag is set, it
 * also launches TutorialActivity for a result, and returning from it opens StoresActivity. Logout
 * runs a UserTask to detach the stored SNS endpoint when one exists and completes on the matching
 * OnUserSavedEvent; otherwise it completes at once. EventBus registration follows onResume and
 * onPause, so only the resumed activity reacts to user-saved and failure events.
 */
package org.it.itian.okani.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.ViewPagerAdapter;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.enums.MessageState;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnUserSavedEvent;
import org.it.itian.okani.fragment.HomeFragment;
import org.it.itian.okani.fragment.UserProfileFragment;
import org.it.itian.okani.service.UserTask;
import org.it.itian.okani.utl.SerializationUtil;

public class HomeActivity extends BaseActivity implements UserProfileFragment.LogoutListener {

    /**
     * Request code that onActivityResult uses to recognise the tutorial's return.
     */
    public static final int TUTORIAL_REQ_CODE = 23;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private CustomFontTextView mtxtTilte;
    private ImageView imvSearch;
    private CoordinatorLayout mlayoutCoordinator;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mtxtTilte = (CustomFontTextView) findViewById(R.id.txt_title);
        imvSearch = (ImageView) findViewById(R.id.imv_search);
        mlayoutCoordinator = (CoordinatorLayout) findViewById(R.id.layout_coordinator);
        // The adapter receives the tab layout so that setTabIcons can decorate the tabs. That call
        // is made only after setupWithViewPager, which creates the tabs from the adapter's pages.
        final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getApplicationContext(), mobjUser, mTabLayout);
        mViewPager.setAdapter(viewPagerAdapter);
        // Keeps up to two pages on each side of the current one attached instead of recreating
        // them while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The toolbar title is taken from the adapter for whichever position becomes
                // selected.
                mtxtTilte.setText(viewPagerAdapter.getTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        setupDeepLinking();
        viewPagerAdapter.setTabIcons();
        imvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(
                        getApplicationContext(), SearchActivity.class
                );
                startActivity(searchIntent);
            }
        });
        goToTutorialActivity();
    }

    private void setupDeepLinking(){
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle. Connection failures are passed to an empty listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(AppInvite.API)
                .build();
        // With false, the API does not start a deep-link activity itself; the callback below
        // decides what to open.
        boolean autoLaunchDeepLink = false;

        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(@NonNull AppInviteInvitationResult result) {

                        if (result != null) {
                            if (result.getStatus().isSuccess()) {
                                // Extract deep link from Intent
                                Intent intent = result.getInvitationIntent();

                                String deepLink = AppInviteReferral.getDeepLink(intent);

                                // A stored user with an empty hash key counts as signed out and is
                                // sent to the launcher, which also finishes this activity.
                                String logginedUserHashKey = OkaniApplication.getLogginedUser(getApplicationContext()).getHashKey();
                                if (logginedUserHashKey.isEmpty()) {
                                    goToLoginActivity();
                                }else {
                                    // The link ends with .../<offer hash key>/<offer range key>
                                    String[] splittedURL = deepLink.split("/");
                                    int length = splittedURL.length;
                                    // The last two path segments are the keys. A link ending in
                                    // segments H then R opens the offer with hash key H and range
                                    // key R. With fewer than three segments, nothing is opened.
                                    if (length >= 3) {

                                        String offerRangeKey = splittedURL[length - 1];
                                        String offerHashKey = splittedURL[length - 2];
                                        OfferDAO offerDAO = new OfferDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
                                        // Only the two keys are set on the offer. The caller code
                                        // tells OfferDetailsActivity that it was opened from a
                                        // deep link.
                                        Offer offer = new Offer(offerHashKey, offerRangeKey);
                                        Intent offerIntent = new Intent(HomeActivity.this, OfferDetailsActivity.class);
                                        offerIntent.putExtra(OFFER_ARG, (Parcelable) offer);
                                        offerIntent.putExtra(OfferDetailsActivity.CALLER_ARG, OfferDetailsActivity.DEEP_LINKING_OFFER_CODE);
                                        startActivityForResult(offerIntent, OFFER_DETAIL_REQUEST_CODE);
                                    }
                                }
                                System.out.println("" + deepLink);
                            }
                        }
                    }
                });
    }

    @Override
    public void logout() {
        // The blocking dialog stays up until performLogoutAction or a FailureEvent hides it.
        showBlockingProgressDialog();
        String endpointARN = OkaniApplication.getSnsARN(getApplicationContext());
        // An empty ARN means there is no push endpoint to detach, so the logout finishes locally
        // without a server call.
        if (!endpointARN.isEmpty()){
            UserDAO userDAO = new UserDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
            // The endpoint is removed from the user before logging out
            UserTask userTask = new UserTask(getApplicationContext(), userDAO, mobjUser, OnUserSavedEvent.RequestId.logout);
            userTask.execute(endpointARN);
        }else
            performLogoutAction();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // EventBus refuses to register the same subscriber twice, so the check keeps repeated
        // onResume calls from registering again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set by the first back press and cleared after 2000 ms. A second press inside that window
     * performs the normal back action.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce)
            super.onBackPressed();
        else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
    @Subscribe
    public void onEvent(OnUserSavedEvent userSavedEvent){
        int requestID = userSavedEvent.getRequestId();
        // Only the logout request finishes the logout. Saved-user events with any other request id
        // are ignored here.
        if (requestID == OnUserSavedEvent.RequestId.logout){
            performLogoutAction();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tutorial result is handled whatever its result code is, so StoresActivity opens
        // however the tutorial ended.
        switch (requestCode){
            case TUTORIAL_REQ_CODE:
                goToStoresActivity();
                break;
        }
    }
    @Subscribe
    public void onEvent(FailureEvent failureEvent){
        // Any failure closes the blocking dialog and leaves the user on this screen with the
        // message.
        hideProgrssDialog();
        showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, failureEvent.getMessage());
    }

    private void goToLoginActivity(){
        Intent loginIntent = new Intent(
                getApplicationContext(), LauncherActivity.class
        );
        startActivity(loginIntent);
        // Finishing removes this screen, so going back from the launcher does not return here.
        finish();
    }

    private void performLogoutAction(){
        hideProgrssDialog();
        // Before returning to the launcher, this clears the home fragment's serialized file, the
        // Facebook session and the user saved in preferences.
        SerializationUtil.removeFile(getApplicationContext(), HomeFragment.HOME_FRAGMENT_KEY);
        OkaniApplication.disconnectFromFacebook();
        OkaniApplication.saveUserInPreferences(getApplicationContext(), null);
        goToLoginActivity();
    }

    private void goToTutorialActivity() {
        // Runs only while the tutorial flag is set. The result returns to onActivityResult under
        // TUTORIAL_REQ_CODE.
        if (OkaniApplication.isShowTutorial(getApplicationContext())){
            Intent tutorialIntent = new Intent(
                    getApplicationContext(), TutorialActivity.class
            );
            startActivityForResult(tutorialIntent, TUTORIAL_REQ_CODE);
        }
    }

    private void goToStoresActivity(){
        Intent storesIntent = new Intent(
                getApplicationContext(), StoresActivity.class
        );
        startActivity(storesIntent);
    }
}
