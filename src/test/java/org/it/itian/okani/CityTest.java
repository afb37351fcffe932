package org.it.itian.okani;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.activity.EditProfileActivity;
import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.SelectCityActivity;
import org.it.itian.okani.adapter.CityRecycleyAdapter;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.OnCityChangedEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker, and the city asked for after a social sign-in.
 */
public class CityTest extends AppTestSupport {

    /** Keeps the cities that the picker posts. */
    public static class CityListener {
        City mobjCity;

        @Subscribe
        public void onEvent(OnCityChangedEvent objEvent) {
            mobjCity = objEvent.getCity();
        }
    }

    @Test
    public void pickerLoadsTheCitiesMarksTheCurrentAndPostsTheChoice() {
        City objCurrent = newCity();
        City objOther = newCity();
        Intent objIntent = new Intent(app(), SelectCityActivity.class)
                .putExtra(SelectCityActivity.SELECTED_CITY_ARG, (Parcelable) objCurrent);
        SelectCityActivity objPicker = launch(SelectCityActivity.class, objIntent);
        RecyclerView objCities = (RecyclerView) objPicker.findViewById(R.id.recyc_cities);
        CityRecycleyAdapter objAdapter = (CityRecycleyAdapter) objCities.getAdapter();
        waitFor("the cities", () -> objAdapter.getDataList().contains(objOther));
        assertTrue(OkaniApplication.getCities().contains(objCurrent));

        assertEquals(View.VISIBLE, row(objCities, objCurrent).findViewById(R.id.imv_selected).getVisibility());
        assertEquals(View.GONE, row(objCities, objOther).findViewById(R.id.imv_selected).getVisibility());

        CityListener objListener = new CityListener();
        EventBus.getDefault().register(objListener);
        row(objCities, objOther).performClick();
        EventBus.getDefault().unregister(objListener);
        assertEquals(objOther, objListener.mobjCity);
        assertTrue(objPicker.isFinishing());
    }

    /** Cities the application already holds are shown without a load (these are not stored). */
    @Test
    public void pickerShowsTheCachedCities() {
        City objFirst = new City(-1, "Cached One");
        City objSecond = new City(-2, "Cached Two");
        OkaniApplication.setCities(Arrays.asList(objFirst, objSecond));

        SelectCityActivity objPicker = launch(SelectCityActivity.class);

        RecyclerView objCities = (RecyclerView) objPicker.findViewById(R.id.recyc_cities);
        assertEquals(Arrays.asList(objFirst, objSecond), ((CityRecycleyAdapter) objCities.getAdapter()).getDataList());
        assertEquals("Cached Two", ((TextView) row(objCities, objSecond).findViewById(R.id.txt_city_name)).getText().toString());
    }

    /** The profile of a new social user: no way on without a city; Next saves it and goes home. */
    @Test
    public void createProfileNeedsACityAndSavesIt() {
        City objCity = newCity();
        User objUser = new User();
        objUser.setHashKey(unique("social") + "@mail.example");
        objUser.setName("Social User");
        objUser.addEndpointARN("arn-of-this-device");
        mapper().save(objUser);
        Intent objIntent = new Intent(app(), EditProfileActivity.class)
                .putExtra(EditProfileActivity.USER_ARG, (Parcelable) objUser)
                .putExtra(EditProfileActivity.EDIT_ACTIVITY_MODE, EditProfileActivity.CREATE_PROFILE_MODE);
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity objProfile = launch(EditProfileActivity.class, objIntent);

        objProfile.findViewById(R.id.btn_next).performClick();
        assertEquals(objProfile.getString(R.string.must_select_city), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(objProfile).getNextStartedActivity());

        OkaniApplication.setCities(Collections.singletonList(objCity));
        objProfile.findViewById(R.id.city_layout_container).performClick();
        SelectCityActivity objPicker = follow(objProfile, SelectCityActivity.class);
        row((RecyclerView) objPicker.findViewById(R.id.recyc_cities), objCity).performClick();
        assertEquals(objCity.getName(), ((TextView) objProfile.findViewById(R.id.txt_city_lbl)).getText().toString());
        objProfile.findViewById(R.id.btn_next).performClick();

        assertEquals(HomeActivity.class.getName(), shadowOf(objProfile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(objCity.getId(), OkaniApplication.getLogginedUser(app()).getCityId());
        waitFor("the city saved", () -> mapper().load(User.class, objUser.getHashKey()).getCityId() == objCity.getId());
        User objStored = mapper().load(User.class, objUser.getHashKey());
        assertEquals(objCity.getName(), objStored.getCityName());
        assertEquals(Collections.singleton("arn-of-this-device"), objStored.getEndpointARN());
    }

    /** The row of the city, scrolled into view. */
    private static View row(RecyclerView objCities, City objCity) {
        int nPosition = ((CityRecycleyAdapter) objCities.getAdapter()).getDataList().indexOf(objCity);
        objCities.scrollToPosition(nPosition);
        idle();
        return objCities.findViewHolderForAdapterPosition(nPosition).itemView;
    }
}
