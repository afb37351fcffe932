/*
 * Shows the splash layout, then opens the next screen after a short delay. It opens HomeActivity
 * when the saved user has a non-empty hash key and LauncherActivity otherwise, and it finishes
 * itself either way.
 */
package org.it.itian.okani.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.database.orm.User;

public class SplashActivity extends BaseActivity {

    /**
     * Delays in milliseconds: 750 before opening home and 500 before opening the launcher.
     */
    private long launchingDelay = 750L;
    private long logingDelay = 500L;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        User savedLoginedUser = OkaniApplication.getLogginedUser(getApplicationContext());

        // An empty hash key counts as no logged-in user and leads to the launcher.
        if (savedLoginedUser.getHashKey().isEmpty()){
            handler.postDelayed(startLoginActivityCallback, logingDelay);

        }else{
            handler.postDelayed(startHomeActivityCallback, launchingDelay);
        }

    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Both callbacks finish the splash after starting the next screen, so Back does not return to
     * it.
     */
    private Runnable startHomeActivityCallback = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
            startActivity(intent);
            finish();
        }
    };
    private Runnable startLoginActivityCallback = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
