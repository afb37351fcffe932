/*
 * Checks the home screen's three tabs, its title, the search button and the second back that
 * exits. It also checks the first-run tutorial, which HomeActivity starts for a result, which ends
 * with a stores suggestion and which is not started on a later launch. startedForResult scans the
 * activities a screen started for a result to find the one of a given class.
 */
package org.it.itian.okani;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.SearchActivity;
import org.it.itian.okani.activity.StoresActivity;
import org.it.itian.okani.activity.TutorialActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen and the tutorial of the first run.
 */
public class HomeTest extends AppTestSupport {

    @Test
    public void homeShowsThreeTabsWhoseTitleFollowsThePageOpensSearchAndLeavesOnTheSecondBack() {
        signIn(newCity());
        HomeActivity objHome = launchHome();
        TabLayout objTabs = (TabLayout) objHome.findViewById(R.id.tabs);
        TextView objTitle = (TextView) objHome.findViewById(R.id.txt_title);

        assertEquals(3, objTabs.getTabCount());
        String[] aryTitles = {"Home", "Explore", "Profile"};
        // Goes from the last tab down, so each selection moves the pager, the first one away from
        // page 0 included.
        for (int i = 2; i >= 0; i--) {
            assertNotNull("icon of tab " + i, objTabs.getTabAt(i).getIcon());
            objTabs.getTabAt(i).select();
            idle();
            assertEquals(i, ((ViewPager) objHome.findViewById(R.id.viewpager)).getCurrentItem());
            // The pager and the title follow the selected tab: tab 2 shows Profile, tab 0 Home.
            assertEquals(aryTitles[i], objTitle.getText().toString());
        }

        objHome.findViewById(R.id.imv_search).performClick();
        assertEquals(new ComponentName(app(), SearchActivity.class),
                shadowOf(objHome).getNextStartedActivity().getComponent());

        // The first back only warns with a toast. The second finishes the activity.
        objHome.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(objHome.isFinishing());
        objHome.onBackPressed();
        assertTrue(objHome.isFinishing());
    }

    @Test
    public void tutorialOfTheFirstRunHasThreePagesThenSuggestsStoresAndIsNotShownAgain() {
        signIn(newCity());
        HomeActivity objHome = launch(HomeActivity.class);
        // The tutorial may not be the only activity started for a result, so the scan skips the
        // others.
        ShadowActivity.IntentForResult objStarted = startedForResult(objHome, TutorialActivity.class);
        assertNotNull("tutorial started", objStarted);
        assertEquals(HomeActivity.TUTORIAL_REQ_CODE, objStarted.requestCode);

        TutorialActivity objTutorial = launch(TutorialActivity.class, objStarted.intent);
        ViewPager objPager = (ViewPager) objTutorial.findViewById(R.id.viewpager);
        TextView objButton = (TextView) objTutorial.findViewById(R.id.btn_tutorial);
        assertEquals(3, objPager.getAdapter().getCount());
        String[] aryButtons = {"Next", "Next", "Start"};
        // Each click moves one page. The third, on Start, closes the tutorial with RESULT_OK.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, objPager.getCurrentItem());
            assertEquals(aryButtons[i], objButton.getText().toString());
            objButton.performClick();
            idle();
        }
        assertTrue(objTutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(objTutorial).getResultCode());

        // Hands the tutorial's result back to home, which then starts StoresActivity.
        shadowOf(objHome).receiveResult(objStarted.intent, Activity.RESULT_OK, new Intent());
        follow(objHome, StoresActivity.class);

        // A second launch, after the tutorial has finished once, starts no tutorial.
        HomeActivity objNextRun = launch(HomeActivity.class);
        assertNull(startedForResult(objNextRun, TutorialActivity.class));
    }

    /** The activity of the class that this one started for a result (others are passed over). */
    private static ShadowActivity.IntentForResult startedForResult(Activity objFrom, Class<?> clsStarted) {
        ShadowActivity.IntentForResult objStarted;
        // Each call removes the intent it returns, so skipped ones are gone for later checks. An
        // intent without an explicit component never matches.
        while ((objStarted = shadowOf(objFrom).getNextStartedActivityForResult()) != null) {
            if (objStarted.intent.getComponent() != null
                    && objStarted.intent.getComponent().getClassName().equals(clsStarted.getName())) {
                return objStarted;
            }
        }
        // No activity of that class was started.
        return null;
    }
}
