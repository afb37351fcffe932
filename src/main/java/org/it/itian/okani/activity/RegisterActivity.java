/*
 * Hosts the login and registration pages as tabs of a ViewPager and turns each fragment's callback
 * into a background DynamoDB task. A completed login form sends the email and password to
 * GetUserInfoTask. A completed registration stores the User in mObjRegisterUser, which
 * RegisterUserTask then reads, checks and saves. Each task starts after a blocking progress dialog
 * is shown, and its onSuccess or onFailure hides the dialog again. On success the user is written
 * to preferences and HomeActivity replaces this screen; failures appear on a snackbar in the
 * coordinator layout.
 */
package org.it.itian.okani.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.RegisterViewPagerAdapter;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.enums.MessageState;
import org.it.itian.okani.fragment.LoginFragment;
import org.it.itian.okani.fragment.RegisterFragment;
import org.it.itian.okani.service.BaseAWSCallTask;
import org.it.itian.okani.utl.BusinessException;

public class RegisterActivity extends BaseActivity implements
		LoginFragment.OnLoginListener, RegisterFragment.OnRegisterListener {
	/**
	 * Views are looked up in onCreate; mlayoutCoordinator is the anchor for every snackbar this
	 * activity shows.
	 */
	ViewPager mviewPager;
	TabLayout mtabLayout;
	CoordinatorLayout mlayoutCoordinator;
	/**
	 * Set by onRegisterCompleted before RegisterUserTask starts, then read by that task in the
	 * background and again in its onSuccess.
	 */
	User mObjRegisterUser;
	/**
	 * Written by GetUserInfoTask in the background and set to null when the email has no user or
	 * the password does not match; GetUserInfoTask.onSuccess branches on this null check.
	 */
	User mObjLoginUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setAppToolBar(R.id.app_toolbar, false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mlayoutCoordinator =  (CoordinatorLayout) findViewById(R.id.coordinLayout);
        mtabLayout= (TabLayout) findViewById(R.id.tab_login_register);
        mviewPager = (ViewPager) findViewById(R.id.viewpager_login_register);

        // Create an adapter that knows which fragment should be shown on each page
        RegisterViewPagerAdapter adapter = new RegisterViewPagerAdapter(getSupportFragmentManager(), this);
        mviewPager.setAdapter(adapter);
        // The tabs take their count and titles from the pager's adapter, so the adapter must be
        // set first; the custom font is then applied to the tabs this call creates.
        mtabLayout.setupWithViewPager(mviewPager);
        adapter.setTabCustomFont(mtabLayout);


    }

	@Override
	public void onLoginCompleted(String email, String password) {
		showBlockingProgressDialog();
		// Argument order matters: GetUserInfoTask reads params[0] as the email and params[1] as
		// the password.
		new GetUserInfoTask(getApplicationContext()).execute(email, password);
	}

	@Override
	public void onLoginFailed(String failureMessage) {
		showLongMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE,
				failureMessage);

	}

	@Override
	public void onRegisterCompleted(User user) {
		mObjRegisterUser = user;
		showBlockingProgressDialog();
		new RegisterUserTask(getApplicationContext()).execute();
	}

	@Override
	public void onRegisterFailed(String failureMessage) {
		showLongMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE,
				failureMessage);
	}

	private class RegisterUserTask extends BaseAWSCallTask {

		public RegisterUserTask(Context appContext) {
			super(appContext);
		}

		@Override
		protected void callToExecute(String... params) throws Exception {
			// The DAO and the existence check both use the new user's hash key. A second
			// registration with the same key stops here with a BusinessException carrying the
			// user-exists text, and nothing is saved.
			UserDAO objUserDao = new UserDAO(DynamoDBManager.getMapper(),
					mObjRegisterUser.getHashKey());

			if (objUserDao.getExistingUser(mObjRegisterUser.getHashKey()) != null)
				throw new BusinessException(getString(R.string.userExists));

			// Save endPointARN on the registered user
			String strEndpointARN = OkaniApplication.getSnsARN(getApplicationContext());

			// With no SNS ARN from the application, the user is saved without an endpoint;
			// otherwise the single ARN is stored as a one-element set.
			if (strEndpointARN != null && !strEndpointARN.isEmpty()) {
				List<String> aryARLString = new ArrayList<String>();
				aryARLString.add(strEndpointARN);
				mObjRegisterUser.setEndpointARN(new HashSet<String>(
						aryARLString));
			}

            // Store values into DynamoDb
            objUserDao.saveUser(mObjRegisterUser);
		}

		@Override
		protected void onSuccess() {
			hideProgrssDialog();
			OkaniApplication.saveUserInPreferences(getApplicationContext(), mObjRegisterUser);
			goToHomeActivity(mObjRegisterUser);
		}

		@Override
		protected void onFailure(String failureMessage) {
			hideProgrssDialog();
			showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE,
					failureMessage);
		}
	}

	private class GetUserInfoTask extends BaseAWSCallTask {
		public GetUserInfoTask(Context appContext) {
			super(appContext);
		}

		@Override
		protected void callToExecute(String... params) {
			String strEmail = params[0];
            String strPassword = params[1];
			mObjLoginUser = UserDAO.loadUser(DynamoDBManager.getMapper(),
					strEmail.trim().toUpperCase());

            // A stored user with no password, or with a password that differs once both sides are
            // trimmed, is discarded. A wrong password therefore ends the same way as an unknown
            // email.
            if (mObjLoginUser!=null &&
                    (mObjLoginUser.getPassword() == null || !mObjLoginUser.getPassword().trim().equals(strPassword.trim())))
                mObjLoginUser = null;



		}

		@Override
		protected void onSuccess() {
			// A null user here means no match, not an error, so it gets an invalid-credentials
			// message instead of the connection message from onFailure.
			if (mObjLoginUser != null) {
				OkaniApplication.saveUserInPreferences(getApplicationContext(),mObjLoginUser);
				goToHomeActivity(mObjLoginUser);
			} else
				showMessageOnSnackbar(mlayoutCoordinator,
						MessageState.FAILURE,
						"Invalid Email or password");

			hideProgrssDialog();
		}

		@Override
		protected void onFailure(String failureMessage) {
			hideProgrssDialog();
			// Shows a fixed connection message rather than the failureMessage text.
			showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE,
					"Can't connect , please try again later ...");
		}
	}

	private void goToHomeActivity(User loginedUser) {
		Intent homeIntent = new Intent(
				getApplicationContext(), HomeActivity.class);
		startActivity(homeIntent);
		// finish removes this screen, so Back from the home screen does not return to login.
		finish();
	}

}
