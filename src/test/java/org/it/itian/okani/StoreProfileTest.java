/*
 * Tests `StoreProfileActivity`, which `open` starts with the store reloaded from the mapper and
 * passed as a Parcelable extra. Its offer list is a `PaginatedRecyclerView` whose first row is the
 * store header. The tests page it with `scrollToEnd` until `isHasLoadedAllItems`, refresh it with
 * `pullToRefresh`, and read rows through `texts` and `row`. Other tests cover the phone and
 * address bottom sheets tagged "Dialog", the message button, a message notification that leads
 * through the store page into the chat, and the retry footer shown with no network.
 */
package org.it.itian.okani;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.it.itian.okani.activity.BaseActivity;
import org.it.itian.okani.activity.MessagingActivity;
import org.it.itian.okani.activity.StoreProfileActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Follows;
import org.it.itian.okani.database.orm.Messages;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.fragment.HomeFragment;
import org.it.itian.okani.service.BaseAWSCallTask;
import org.it.itian.okani.service.fcm.MyFirebaseMessagingService;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store profile. */
public class StoreProfileTest extends AppTestSupport {

    /** Also the home feed underneath reloads on the follow change, empty after the unfollow, and the store's offers still page to their end. */
    @Test
    public void headerShowsTheStoreAndFollowSavesAndDeletes() {
        City objCity = newCity();
        User objUser = signIn(objCity);
        Store objStore = newStore("Corner Shop");
        newOffers(objStore, objCity, 12);
        // The home feed is launched first and must reach its end while the user follows nothing,
        // so that its reload after the follow can be seen.
        PaginatedRecyclerView objHomeFeed = (PaginatedRecyclerView) fragment(launchHome(), HomeFragment.class)
                .getView().findViewById(R.id.recy_offers);
        waitFor("the empty home feed", objHomeFeed::isHasLoadedAllItems);
        PaginatedRecyclerView objList = list(open(objStore));
        // "Offer 12" is the last one created and is waited for before rows are read.
        waitFor("offers", () -> texts(objList, R.id.txt_offer_description).contains("Offer 12"));

        // The newest offer is first among the offer rows.
        assertEquals("Offer 12", texts(objList, R.id.txt_offer_description).get(0));
        // Single-element lists show the header appears once.
        assertEquals(Collections.singletonList("Corner Shop"), texts(objList, R.id.txt_store_name));
        assertEquals(Collections.singletonList("About Corner Shop"), texts(objList, R.id.txt_store_about));
        assertEquals(Collections.singletonList("Follow"), texts(objList, R.id.btn_follow));
        row(objList, R.id.btn_follow).performClick();
        // Both conditions must hold: a `Follows` row is saved under the user key and store id, and
        // the home feed has started loading again, so `isHasLoadedAllItems` is false.
        waitFor("follow saved", () -> mapper().load(Follows.class, objUser.getHashKey(), objStore.getId()) != null
                && !objHomeFeed.isHasLoadedAllItems());
        row(objList, R.id.btn_unfollow).performClick();
        // After the unfollow the row is gone and the home feed again reaches its end.
        waitFor("follow deleted", () -> mapper().load(Follows.class, objUser.getHashKey(), objStore.getId()) == null
                && objHomeFeed.isHasLoadedAllItems());
        assertEquals(Collections.singletonList("Follow"), texts(objList, R.id.btn_follow));
        // `stepUntil` repeats `scrollToEnd`, each scroll asking for the next page, until the list
        // reports it has loaded everything.
        stepUntil("end of paging", () -> scrollToEnd(objList) && objList.isHasLoadedAllItems());
        // 12 offers plus one header give 13 rows, so no loading row is left.
        assertEquals("the header and 12 offers", 13, objList.getAdapter().getItemCount());
    }

    @Test
    public void offersArePagedToTheirEndAndRefreshPutsNewerOnTop() {
        City objCity = newCity();
        signIn(objCity);
        Store objStore = newStore("Paged Shop");
        List<Offer> lstOffers = newOffers(objStore, objCity, 12);
        PaginatedRecyclerView objList = list(open(objStore));
        waitFor("first page", () -> texts(objList, R.id.txt_offer_description).contains("Offer 12"));

        stepUntil("end of paging", () -> scrollToEnd(objList) && objList.isHasLoadedAllItems());
        assertEquals("the header and 12 offers, no loading row", 13, objList.getAdapter().getItemCount());
        List<String> lstBottom = texts(objList, R.id.txt_offer_description);
        // Pages arrive newest first, so the oldest offer, "Offer 1", is last.
        assertEquals("Offer 1", lstBottom.get(lstBottom.size() - 1));

        // Index 11 is the last of the 12 created. One millisecond past its time stamp makes the
        // new offer the newest, so the refresh must put it on top.
        long lNewest = Long.parseLong(lstOffers.get(11).getTimeStamp());
        newOffer(objStore, objCity, 2, lNewest + 1, "Newer offer");
        // `pullToRefresh` returns the SwipeRefreshLayout, whose indicator must be off once the
        // newer offer shows.
        SwipeRefreshLayout objSwipe = pullToRefresh(objList);
        waitFor("newer offer", () -> texts(objList, R.id.txt_offer_description).contains("Newer offer"));
        assertEquals("Newer offer", texts(objList, R.id.txt_offer_description).get(0));
        assertFalse(objSwipe.isRefreshing());
        // The list is waited on until it has more than three rows before paging to the end again.
        waitFor("the older offers asked for", () -> objList.getAdapter().getItemCount() > 3);
        stepUntil("the older offers below it", () -> scrollToEnd(objList) && objList.isHasLoadedAllItems());
        // 13 offers, counting the newer one, plus the header give 14 rows.
        assertEquals("the header and 13 offers", 14, objList.getAdapter().getItemCount());
    }

    @Test
    public void phonesSheetDialsAddressesSheetListsAndMessageOpensTheChat() {
        signIn(newCity());
        Store objStore = newStore("Call Shop");
        objStore.setPhoneList(Collections.singleton("0123456"));
        objStore.setAddressList(Collections.singletonList("1 Main Street"));
        // Phones and addresses are saved to the mapper because `open` reloads the store from it.
        mapper().save(objStore);
        StoreProfileActivity objActivity = open(objStore);

        objActivity.findViewById(R.id.fab_phone).performClick();
        RecyclerView objPhones = sheet(objActivity);
        assertEquals(Collections.singletonList("0123456"), texts(objPhones, R.id.txt_info));
        // Tapping the phone row starts ACTION_DIAL with a "tel:" URI.
        row(objPhones, R.id.txt_info).performClick();
        Intent objDial = shadowOf(objActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, objDial.getAction());
        assertEquals("tel:0123456", objDial.getDataString());
        ((DialogFragment) objActivity.getSupportFragmentManager().findFragmentByTag("Dialog")).dismiss();
        // The phone sheet is dismissed and idled away, so `sheet` then finds the address sheet
        // under the same "Dialog" tag.
        idle();

        objActivity.findViewById(R.id.fab_address).performClick();
        assertEquals(Collections.singletonList("1 Main Street"), texts(sheet(objActivity), R.id.txt_info));

        objActivity.findViewById(R.id.fab_message).performClick();
        MessagingActivity objChat = follow(objActivity, MessagingActivity.class);
        assertEquals("Call Shop", ((TextView) objChat.findViewById(R.id.txt_toolbar_title)).getText().toString());
    }

    @Test
    public void aMessageNoticeOpensTheStoreAndGoesOnIntoTheChat() {
        User objUser = signIn(newCity());
        Store objStore = newStore("Chat Shop");
        // The thread key joins the user key and the store id with a colon.
        Messages objReply = new Messages(objUser.getHashKey() + ":" + objStore.getId(), "We are open", 1_600_000_000_000L, objStore.getId());
        objReply.setSenderFlag(1);
        mapper().save(objReply);
        Map<String, String> mapData = new HashMap<>();
        // The data payload carries a notification type and the store id, from which the service
        // builds the notification.
        mapData.put("NotificationType", "3");
        mapData.put("StoreId", objStore.getId());

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(mapData, null, null));
        NotificationManager objManager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent is taken out of the notification's PendingIntent and launched directly,
        // as a tap would.
        Intent objIntent = shadowOf(shadowOf(objManager).getNotification(0).contentIntent).getSavedIntent();
        StoreProfileActivity objStorePage = launch(StoreProfileActivity.class, objIntent);
        // The store page opened from the notice starts the chat without any click.
        MessagingActivity objChat = follow(objStorePage, MessagingActivity.class);

        assertEquals("Chat Shop", ((TextView) objChat.findViewById(R.id.txt_toolbar_title)).getText().toString());
        RecyclerView objMessages = (RecyclerView) objChat.findViewById(R.id.recy_messages);
        // The saved reply must show in the thread.
        waitFor("the thread", () -> texts(objMessages, R.id.txt_message).contains("We are open"));
    }

    @Test
    public void withNoNetworkASnackbarAndRetryFooterShowAndTheFooterReloads() {
        City objCity = newCity();
        signIn(objCity);
        Store objStore = newStore("Offline Shop");
        newOffers(objStore, objCity, 1);
        ConnectivityManager objConnectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back later.
        NetworkInfo objNetwork = objConnectivity.getActiveNetworkInfo();
        shadowOf(objConnectivity).setActiveNetworkInfo(null);
        StoreProfileActivity objActivity = open(objStore);
        RecyclerView objList = list(objActivity);

        // `NO_CONNECTION` is the text `BaseAWSCallTask` defines for a failed connection.
        waitForSnackbar(objActivity, BaseAWSCallTask.NO_CONNECTION);
        // Exactly one retry footer row holds the sync icon.
        waitFor("retry footer", () -> texts(objList, R.id.imv_sync).size() == 1);
        shadowOf(objConnectivity).setActiveNetworkInfo(objNetwork);
        // With the network back, tapping the footer loads the offers, and the footer goes away.
        row(objList, R.id.imv_sync).performClick();
        waitFor("offers", () -> texts(objList, R.id.txt_offer_description).contains("Offer 1"));
        assertTrue(texts(objList, R.id.imv_sync).isEmpty());
    }

    private static StoreProfileActivity open(Store objStore) {
        Intent objIntent = new Intent(app(), StoreProfileActivity.class);
        // The extra holds the store as last saved, including fields such as phones and addresses.
        objIntent.putExtra(BaseActivity.STORE_ARG, (Parcelable) mapper().load(Store.class, objStore.getId()));
        return launch(StoreProfileActivity.class, objIntent);
    }

    private static PaginatedRecyclerView list(StoreProfileActivity objActivity) {
        return (PaginatedRecyclerView) objActivity.findViewById(R.id.recy_offers);
    }

    /** The list of the bottom sheet that is shown. */
    private static RecyclerView sheet(StoreProfileActivity objActivity) {
        // `idle` lets the click's sheet be shown before it is looked up.
        idle();
        // The sheet is found by the "Dialog" tag, so only one sheet should be showing at a time.
        View objView = objActivity.getSupportFragmentManager().findFragmentByTag("Dialog").getView();
        return (RecyclerView) objView.findViewById(R.id.recyc_sheet_items);
    }
}
