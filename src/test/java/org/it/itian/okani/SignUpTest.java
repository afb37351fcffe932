/*
 * Drives e-mail sign-up on page 1 of `RegisterActivity`'s ViewPager, which `signUpPage` turns to.
 * `pickCity` puts a single city into the application, opens `SelectCityActivity` from the page and
 * taps its first row. `submit` then fills the e-mail, password and name fields and presses
 * register. The tests read the outcome from the next started activity, the snackbar and the `User`
 * stored under the upper-cased e-mail.
 */
package org.it.itian.okani;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.activity.RegisterActivity;
import org.it.itian.okani.activity.SelectCityActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.fragment.RegisterFragment;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E-mail sign-up on the second page of the sign-in screen, with its refusals.
 */
public class SignUpTest extends AppTestSupport {

    @Test
    public void signUpSavesTheUserAndGoesHome() {
        City objCity = newCity();
        // The saved ARN becomes the new user's only endpoint.
        OkaniApplication.saveSnsARN(app(), "arn-of-this-device");
        String strEmail = unique("new") + "@mail.example";
        RegisterActivity objRegister = launch(RegisterActivity.class);
        signUpPage(objRegister);
        // The page's view made again for the same fragment, as when it comes back from a back stack.
        RegisterFragment objFragment = fragment(objRegister, RegisterFragment.class);
        // `commitNow` applies each transaction at once, so the detach is done before the attach
        // and `getView` returns the rebuilt view.
        objRegister.getSupportFragmentManager().beginTransaction().detach(objFragment).commitNow();
        objRegister.getSupportFragmentManager().beginTransaction().attach(objFragment).commitNow();
        View objPage = objFragment.getView();

        pickCity(objRegister, objPage, objCity);
        // The city label is read from the rebuilt view, so the picked city must show there.
        assertEquals(objCity.getName(), ((TextView) objPage.findViewById(R.id.txt_city_lbl)).getText().toString());
        submit(objPage, strEmail, "secret1", "New User");

        // The home intent may not be queued right after the click, so it is polled for with a peek
        // before being popped.
        waitFor("home", () -> shadowOf(objRegister).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(objRegister).getNextStartedActivity().getComponent().getClassName());
        // The user is stored under the e-mail upper-cased, with password, name and city as
        // entered.
        User objStored = mapper().load(User.class, strEmail.toUpperCase());
        assertEquals("New User", objStored.getName());
        assertEquals("secret1", objStored.getPassword());
        assertEquals(objCity.getId(), objStored.getCityId());
        assertEquals(objCity.getName(), objStored.getCityName());
        assertEquals(new HashSet<>(Arrays.asList("arn-of-this-device")), objStored.getEndpointARN());
        assertEquals(strEmail.toUpperCase(), OkaniApplication.getLogginedUser(app()).getHashKey());
    }

    /** Every invalid field is named at once, the missing city too. */
    @Test
    public void signUpNamesEveryInvalidField() {
        RegisterActivity objRegister = launch(RegisterActivity.class);

        // "x@" fails the address check, "12" the password and "4" the name, and no city was
        // picked; all four messages show in one snackbar, in field order, joined by " , ".
        submit(signUpPage(objRegister), "x@", "12", "4");

        waitForSnackbar(objRegister, "Enter a valid e-mail address or mobile number , Enter a valid password , "
                + "Enter a valid name , Please select your city");
        assertNull(shadowOf(objRegister).getNextStartedActivity());
    }

    @Test
    public void signUpRefusesAnExistingUser() {
        City objCity = newCity();
        String strEmail = unique("old") + "@mail.example";
        User objOld = new User();
        // The old user is saved under the same upper-cased key that sign-up would use for
        // `strEmail`.
        objOld.setHashKey(strEmail.toUpperCase());
        objOld.setName("Old User");
        objOld.setPassword("oldpass");
        mapper().save(objOld);
        RegisterActivity objRegister = launch(RegisterActivity.class);
        View objPage = signUpPage(objRegister);

        pickCity(objRegister, objPage, objCity);
        submit(objPage, strEmail, "secret1", "New User");

        waitForSnackbar(objRegister, objRegister.getString(R.string.userExists));
        assertNull(shadowOf(objRegister).getNextStartedActivity());
        // The old password is unchanged, so the existing user was not overwritten.
        assertEquals("oldpass", mapper().load(User.class, strEmail.toUpperCase()).getPassword());
    }

    /** Turns to the sign-up page and gives its view. */
    private static View signUpPage(RegisterActivity objRegister) {
        ((ViewPager) objRegister.findViewById(R.id.viewpager_login_register)).setCurrentItem(1);
        // `idle` lets the pager settle, so the `RegisterFragment` has a view to return.
        idle();
        return fragment(objRegister, RegisterFragment.class).getView();
    }

    /** Picks the city in the city picker, the application holding only that city. */
    private static void pickCity(RegisterActivity objRegister, View objPage, City objCity) {
        // With only this city in the application, the picker's first row is `objCity`.
        OkaniApplication.setCities(Collections.singletonList(objCity));
        objPage.findViewById(R.id.layout_city).performClick();
        SelectCityActivity objPicker = follow(objRegister, SelectCityActivity.class);
        RecyclerView objCities = (RecyclerView) objPicker.findViewById(R.id.recyc_cities);
        // The view holder for position 0 exists only once the picker's list is laid out, which
        // `follow` is relied on to have done.
        objCities.findViewHolderForAdapterPosition(0).itemView.performClick();
        // `idle` runs the work posted by the pick before the caller reads the city label.
        idle();
    }

    private static void submit(View objPage, String strEmail, String strPassword, String strName) {
        ((EditText) objPage.findViewById(R.id.etxt_email)).setText(strEmail);
        ((EditText) objPage.findViewById(R.id.etxt_password)).setText(strPassword);
        ((EditText) objPage.findViewById(R.id.etxt_name)).setText(strName);
        // The fields are set before the click, so register reads these values.
        objPage.findViewById(R.id.btn_register).performClick();
    }
}
