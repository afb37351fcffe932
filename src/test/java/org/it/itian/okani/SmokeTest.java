package org.it.itian.okani;

import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.LauncherActivity;
import org.it.itian.okani.activity.SplashActivity;
import org.it.itian.okani.database.orm.City;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class SmokeTest extends AppTestSupport {

    @Test
    public void signedOutGoesToLauncher() {
        SplashActivity objSplash = launch(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        LauncherActivity objLauncher = follow(objSplash, LauncherActivity.class);
        waitForSnackbar(objLauncher, "Connection is Available now ");
    }

    @Test
    public void signedInGoesHome() {
        City objCity = newCity();
        signIn(objCity);
        SplashActivity objSplash = launch(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeActivity objHome = follow(objSplash, HomeActivity.class);
        assertEquals(3, ((android.support.design.widget.TabLayout) objHome.findViewById(R.id.tabs)).getTabCount());
    }
}
