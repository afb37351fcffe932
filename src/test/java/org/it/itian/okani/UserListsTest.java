/*
 * Checks two lists of a signed-in user: the liked offers and the followed stores. Each test makes
 * its items through the mapper, launches the activity, and waits on the list's rows. The tests
 * check paging to the end, keeping only the user's own items, and a retry footer after a load with
 * no network. They also check that an unfollow hides its row at once, and that a failed unfollow
 * puts the row back and keeps the saved follow. Network loss is made by clearing the active
 * network in Robolectric's connectivity shadow.
 */
package org.it.itian.okani;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;

import org.it.itian.okani.activity.FavouritesActivity;
import org.it.itian.okani.activity.FollowsActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Favourites;
import org.it.itian.okani.database.orm.Follows;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.service.BaseAWSCallTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites list and the followed stores list. */
public class UserListsTest extends AppTestSupport {

    @Test
    public void favouritesListTheLikedOffersOfTheUsersCityPaged() {
        City objCity = newCity();
        User objUser = signIn(objCity);
        Store objStore = newStore("Liked Shop");
        List<Object> lstLikes = new ArrayList<>();
        // Eleven offers in the user's city, each liked. A Favourites range key is the offer id and
        // its timestamp joined by ':'.
        for (Offer objOffer : newOffers(objStore, objCity, 11)) {
            lstLikes.add(new Favourites(objUser.getHashKey(), objOffer.getId() + ":" + objOffer.getTimeStamp()));
        }
        // A liked offer in another city, which the list must leave out.
        Offer objElsewhere = newOffers(objStore, newCity(), 1).get(0);
        lstLikes.add(new Favourites(objUser.getHashKey(), objElsewhere.getId() + ":" + objElsewhere.getTimeStamp()));
        // An offer in the user's city that nobody liked, which the list must also leave out.
        newOffers(objStore, objCity, 1);
        mapper().batchSave(lstLikes);
        FavouritesActivity objActivity = launch(FavouritesActivity.class);
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objActivity.findViewById(R.id.recy_offers);

        waitFor("first page", () -> texts(objList, R.id.txt_offer_description).contains("Offer 11"));
        // The last offer made, "Offer 11", must be the top row.
        assertEquals("Offer 11", texts(objList, R.id.txt_offer_description).get(0));
        // Scrolls to the end again and again until the list reports that all items are loaded. A
        // count of 11 then rules out the two extra offers and a leftover loading row.
        stepUntil("end of paging", () -> scrollToEnd(objList) && objList.isHasLoadedAllItems());
        assertEquals("the 11 liked offers of the city, no loading row", 11, objList.getAdapter().getItemCount());
        assertTrue(texts(objList, R.id.txt_offer_description).contains("Offer 1"));
    }

    @Test
    public void favouritesWithNoNetworkShowASnackbarAndARetryFooterThatReloads() {
        City objCity = newCity();
        User objUser = signIn(objCity);
        Offer objOffer = newOffers(newStore("Liked Shop"), objCity, 1).get(0);
        mapper().save(new Favourites(objUser.getHashKey(), objOffer.getId() + ":" + objOffer.getTimeStamp()));
        ConnectivityManager objConnectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be put back before the retry tap.
        NetworkInfo objNetwork = objConnectivity.getActiveNetworkInfo();
        shadowOf(objConnectivity).setActiveNetworkInfo(null);
        FavouritesActivity objActivity = launch(FavouritesActivity.class);
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objActivity.findViewById(R.id.recy_offers);

        waitForSnackbar(objActivity, BaseAWSCallTask.NO_CONNECTION);
        // Only the retry footer has an imv_sync view, so exactly one match means one footer.
        waitFor("retry footer", () -> texts(objList, R.id.imv_sync).size() == 1);
        // The network is restored first, so the footer tap can load the offer.
        shadowOf(objConnectivity).setActiveNetworkInfo(objNetwork);
        row(objList, R.id.imv_sync).performClick();
        // The retry must show just the one liked offer, with the footer gone.
        waitFor("offer", () -> texts(objList, R.id.txt_offer_description).equals(Collections.singletonList("Offer 1")));
        assertTrue(texts(objList, R.id.imv_sync).isEmpty());
    }

    @Test
    public void followsListTheFollowedStoresPagedAndUnfollowDeletesTheFollow() throws Exception {
        User objUser = signIn(newCity());
        List<Object> lstFollows = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // Each follow is keyed by the user's hash key and the store id. Eleven follows give
            // two pages.
            lstFollows.add(new Follows(objUser.getHashKey(), newStore("Followed " + i).getId()));
        }
        // A store that is not followed, which must not be listed.
        newStore("Not followed");
        mapper().batchSave(lstFollows);
        FollowsActivity objActivity = launch(FollowsActivity.class);
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objActivity.findViewById(R.id.recy_offers);

        waitFor("first page", () -> texts(objList, R.id.txt_store_name).size() > 0);
        // Every row shows an unfollow button and none shows a follow button.
        assertEquals(texts(objList, R.id.txt_store_name).size(), texts(objList, R.id.btn_unfollow).size());
        assertTrue(texts(objList, R.id.btn_follow).isEmpty());
        stepUntil("end of paging", () -> scrollToEnd(objList) && objList.isHasLoadedAllItems());
        assertEquals("the 11 followed stores, no loading row", 11, objList.getAdapter().getItemCount());

        objList.scrollToPosition(0);
        idle();
        View objUnfollow = row(objList, R.id.btn_unfollow);
        objUnfollow.performClick();
        // The row hides as soon as it is tapped, before the delete is saved.
        assertFalse(objUnfollow.isShown());
        // Counts the user's Follows items by hash key alone. Eleven less the one unfollowed gives
        // 10.
        waitFor("follow deleted", () -> mapper().count(Follows.class,
                new DynamoDBQueryExpression<Follows>().withHashKeyValues(new Follows(objUser.getHashKey(), null))) == 10);

        // An unfollow that fails once its row was scrolled away is undone on the store tapped.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Row 1 is tapped with no network and then scrolled away, so the failure comes back after
        // its view may be reused.
        objList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_unfollow).performClick();
        objList.scrollBy(0, 100_000);
        settle();
        objList.scrollToPosition(1);
        idle();
        // The tapped store's unfollow button must be back once the row is shown again.
        assertTrue(objList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_unfollow).isShown());
    }

    @Test
    public void aFailedUnfollowPutsTheRowBackAndShowsASnackbar() {
        User objUser = signIn(newCity());
        Store objStore = newStore("Kept Shop");
        mapper().save(new Follows(objUser.getHashKey(), objStore.getId()));
        FollowsActivity objActivity = launch(FollowsActivity.class);
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objActivity.findViewById(R.id.recy_offers);
        waitFor("the store", () -> texts(objList, R.id.btn_unfollow).size() == 1);
        ConnectivityManager objConnectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after the list has loaded, so just the unfollow call fails.
        shadowOf(objConnectivity).setActiveNetworkInfo(null);

        row(objList, R.id.btn_unfollow).performClick();
        waitForSnackbar(objActivity, BaseAWSCallTask.NO_CONNECTION);
        // After the failure the row is back with its unfollow button, and the Follows item is
        // still saved.
        assertEquals(1, texts(objList, R.id.btn_unfollow).size());
        assertTrue(texts(objList, R.id.btn_follow).isEmpty());
        assertTrue(mapper().load(Follows.class, objUser.getHashKey(), objStore.getId()) != null);
    }
}
