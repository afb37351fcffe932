/*
 * Drives the profile tab of HomeActivity under Robolectric for a user signed in through the shared
 * test support, and checks what the tab shows and what its rows, switch and logout button do. Each
 * test signs in first and launches HomeActivity afterwards, so the tab reads that user, and
 * skipTutorial sets the tutorial off before every test. A click is checked in one of two ways: by
 * reading the next started intent from the home activity's shadow, or by following into the
 * started activity. Stored users are read again from the mapper by hash key to see what reached
 * storage.
 */
package org.it.itian.okani;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import org.it.itian.okani.activity.EditProfileActivity;
import org.it.itian.okani.activity.FavouritesActivity;
import org.it.itian.okani.activity.FollowsActivity;
import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.LauncherActivity;
import org.it.itian.okani.activity.SelectCityActivity;
import org.it.itian.okani.adapter.CityRecycleyAdapter;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Follows;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.fragment.HomeFragment;
import org.it.itian.okani.fragment.UserProfileFragment;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab of the home screen and the logout it starts.
 */
public class ProfileTest extends AppTestSupport {

    @Before
    public void skipTutorial() {
        // Runs before each test and before any activity is launched, so the setting is already in
        // place when HomeActivity starts.
        OkaniApplication.disableTutorial(app());
    }

    /** The user is shown; the switch turns notices off; favourites, follows and the user row open their screens. */
    @Test
    public void profileTabShowsUserAndOpensItsScreens() {
        // The city must exist before signIn so the user can be tied to it, and the activity is
        // launched only after sign-in so the tab reads that user.
        City objCity = newCity();
        User objUser = signIn(objCity);
        HomeActivity objHome = launch(HomeActivity.class);
        View objView = profileView(objHome);
        assertEquals("Test User", text(objView, R.id.txtUserName));
        assertEquals(objUser.getHashKey(), text(objView, R.id.txtUserHash));
        assertEquals(objCity.getName(), text(objView, R.id.txt_city));

        SwitchCompat objSwitch = (SwitchCompat) objView.findViewById(R.id.switch_notification);
        // Notices start enabled, so this click is the one that turns them off; the check reads the
        // application's setting, not the switch.
        assertTrue(objSwitch.isChecked());
        objSwitch.performClick();
        assertFalse(OkaniApplication.isNotificationsEnabled(app()));

        // Each click queues one started intent on the home activity's shadow, and assertStarted
        // takes the next one, so clicks and checks must stay in this order.
        objView.findViewById(R.id.layout_favourites).performClick();
        assertStarted(objHome, FavouritesActivity.class);
        objView.findViewById(R.id.layout_followings).performClick();
        assertStarted(objHome, FollowsActivity.class);
        objView.findViewById(R.id.layout_userInfo).performClick();
        // follow gives the EditProfileActivity that the click started, so its views can be read;
        // it shows the same user's hash key.
        EditProfileActivity objEdit = follow(objHome, EditProfileActivity.class);
        assertEquals(objUser.getHashKey(), ((TextView) objEdit.findViewById(R.id.txtUserHash)).getText().toString());
    }

    /** A city picked from the profile tab is kept in the preferences and reaches the stored user. */
    @Test
    public void cityChangeIsKeptAndSaved() {
        City objOld = newCity();
        // A second city gives the picker a choice other than the user's current one.
        City objNew = newCity();
        User objUser = signIn(objOld);
        HomeActivity objHome = launch(HomeActivity.class);
        View objView = profileView(objHome);
        objView.findViewById(R.id.layout_city).performClick();
        SelectCityActivity objPicker = follow(objHome, SelectCityActivity.class);

        RecyclerView objList = (RecyclerView) objPicker.findViewById(R.id.recyc_cities);
        CityRecycleyAdapter objAdapter = (CityRecycleyAdapter) objList.getAdapter();
        // The adapter's list fills later, so the test waits until it holds the new city before
        // asking for its position; contains and indexOf rely on City equality.
        waitFor("cities", () -> objAdapter.getDataList() != null && objAdapter.getDataList().contains(objNew));
        int nIndex = objAdapter.getDataList().indexOf(objNew);
        // A view holder exists only for a row that is scrolled into view and laid out, so without
        // the idle that follows, findViewHolderForAdapterPosition could return null.
        objList.scrollToPosition(nIndex);
        idle();
        objList.findViewHolderForAdapterPosition(nIndex).itemView.performClick();
        idle();

        // The picker finishes, and the tab text and the in-memory user change at once; the save to
        // storage comes later, hence the wait before the stored user is read.
        assertTrue(objPicker.isFinishing());
        assertEquals(objNew.getName(), text(objView, R.id.txt_city));
        assertEquals(objNew.getId(), OkaniApplication.getLogginedUser(app()).getCityId());
        waitFor("the city stored", () -> storedUser(objUser).getCityId() == objNew.getId());
        assertEquals(objNew.getName(), storedUser(objUser).getCityName());
    }

    /** The endpoint leaves the stored user, the user and the offline copy are cleared, and sign-in shows. */
    @Test
    public void logoutRemovesEndpointAndClearsState() {
        City objCity = newCity();
        User objUser = signIn(objCity);
        // A followed store with one offer gives the home tab content, and the test later waits for
        // its offline copy file to appear.
        Store objStore = newStore("Followed");
        mapper().save(new Follows(objUser.getHashKey(), objStore.getId()));
        newOffers(objStore, objCity, 1);
        // An endpoint ARN unique to this run is saved, and the test waits until it shows on the
        // stored user, so logout has an endpoint to remove.
        String strArn = "arn:aws:sns:us-east-1:1:endpoint/GCM/okani/" + unique("device");
        OkaniApplication.saveSnsARN(app(), strArn);
        waitFor("the endpoint stored", () -> storedUser(objUser).getEndpointARN() != null);

        HomeActivity objHome = launch(HomeActivity.class);
        waitFor("the offline copy", () -> app().getFileStreamPath(HomeFragment.HOME_FRAGMENT_KEY).exists());
        profileView(objHome).findViewById(R.id.btn_logout).performClick();
        // The checks below run only once the home activity is finishing after the logout click.
        waitFor("logout", () -> objHome.isFinishing());

        assertStarted(objHome, LauncherActivity.class);
        assertEquals(null, storedUser(objUser).getEndpointARN());
        // After logout the signed-in user is still an object, with an empty hash key, so this
        // chained call does not throw.
        assertTrue(OkaniApplication.getLogginedUser(app()).getHashKey().isEmpty());
        assertFalse(app().getFileStreamPath(HomeFragment.HOME_FRAGMENT_KEY).exists());
    }

    /**
     * Returns the root view of the home activity's UserProfileFragment; the tests search it for
     * the tab's widgets.
     */
    private static View profileView(HomeActivity objHome) {
        return fragment(objHome, UserProfileFragment.class).getView();
    }

    private static String text(View objView, int nId) {
        return ((TextView) objView.findViewById(nId)).getText().toString();
    }

    /**
     * Loads the user again from storage by hash key, so checks see what was saved rather than the
     * in-memory copy.
     */
    private static User storedUser(User objUser) {
        return mapper().load(User.class, objUser.getHashKey());
    }

    /**
     * Takes and removes the next started intent from the activity's shadow and compares its target
     * class by name; if nothing was started the intent is null and the test stops with an
     * exception.
     */
    private static void assertStarted(Activity objFrom, Class<? extends Activity> clsExpected) {
        Intent objIntent = shadowOf(objFrom).getNextStartedActivity();
        assertEquals(clsExpected.getName(), objIntent.getComponent().getClassName());
    }
}
