/*
 * Drives the home and explore offer feeds under Robolectric. Each test seeds cities, stores,
 * follows and offers, launches the home screen, then scrolls, pulls to refresh, drops the
 * connection or posts events, and checks which offer descriptions the feed's adapter holds. The
 * private helpers read that adapter by reflection, find the paginated list and its retry row, and
 * read the offline copy the home feed writes under HomeFragment.HOME_FRAGMENT_KEY. Seeded offers
 * are named by number, so numbered builds the expected newest-first lists. The assertions rely on
 * pages of 10, and on a refresh that shows only offers newer than the old top, with paging then
 * going on below them.
 */
package org.it.itian.okani;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.activity.HomeActivity;
import org.it.itian.okani.adapter.BaseAdapter;
import org.it.itian.okani.adapter.dto.OffersSerialization;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Follows;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.OnCityChangedEvent;
import org.it.itian.okani.fragment.ExploreFragment;
import org.it.itian.okani.fragment.HomeFragment;
import org.it.itian.okani.utl.SerializationUtil;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed and the explore feed: paging, refresh, the offline copy, the retry
 * row after a failure, and the reloads on a city or follow change.
 */
public class FeedTest extends AppTestSupport {

    @Test
    public void homeFeedPagesFollowedStoresOffersOfTheCityAndRefreshesNewerOnTop() throws Exception {
        City objCity = newCity();
        User objUser = signIn(objCity);
        Store objFollowed = newStore("Followed");
        mapper().save(new Follows(objUser.getHashKey(), objFollowed.getId()));
        // lNewest is the time stamp of the eleventh seeded offer, the newest. The two extra offers
        // come one and two ms later, so they would sort on top if they got past the store or city
        // filter.
        long lNewest = Long.parseLong(newOffers(objFollowed, objCity, 11).get(10).getTimeStamp());
        newOffer(newStore("Other"), objCity, 2, lNewest + 1, "Not followed");
        newOffer(objFollowed, newCity(), 2, lNewest + 2, "Other city");
        HomeFragment objFeed = fragment(launchHome(), HomeFragment.class);

        waitFor("page 1", () -> shown(objFeed).size() == 10);
        // The first page is 10 rows, Offer 11 down to Offer 2, and neither extra offer is among
        // them.
        assertEquals(numbered(11, 2), shown(objFeed));
        scrollToEnd(objFeed);
        waitFor("page 2", () -> shown(objFeed).size() == 11);
        // The second page brings the one offer left, Offer 1, at index 10.
        assertEquals("Offer 1", shown(objFeed).get(10));
        // The end of paging: an empty page stops the loading.
        scrollToEnd(objFeed);
        waitFor("end of paging", () -> list(objFeed).isHasLoadedAllItems());
        // The empty page adds nothing, so the list stays at 11.
        assertEquals(11, shown(objFeed).size());

        // Newer is later than every seeded offer: lNewest + 3.
        newOffer(objFollowed, objCity, 2, lNewest + 3, "Newer");
        pullToRefresh(list(objFeed));
        waitFor("refresh", () -> shown(objFeed).get(0).equals("Newer"));
        // The list goes on below with the older ones.
        scrollToEnd(objFeed);
        // After the refresh the list held only Newer. The next page adds Offer 11 down to Offer 2,
        // so 1 + 10 = 11.
        waitFor("older ones", () -> shown(objFeed).size() == 11);
        assertEquals("Offer 11", shown(objFeed).get(1));
    }

    @Test
    public void exploreFeedPagesAllOffersOfTheCityAndRefreshesNewerOnTop() throws Exception {
        City objCity = newCity();
        signIn(objCity);
        Store objStore = newStore("Explored");
        long lNewest = Long.parseLong(newOffers(objStore, objCity, 11).get(10).getTimeStamp());
        // Offer 12 is from another store but the same city, so explore shows it first. The
        // other-city offer stays out.
        newOffer(newStore("Second"), objCity, 2, lNewest + 1, "Offer 12");
        newOffer(objStore, newCity(), 2, lNewest + 2, "Other city");
        ExploreFragment objFeed = fragment(launchHome(), ExploreFragment.class);

        waitFor("page 1", () -> shown(objFeed).size() == 10);
        // The 10 newest of the city: Offer 12 down to Offer 3.
        assertEquals(numbered(12, 3), shown(objFeed));
        scrollToEnd(objFeed);
        waitFor("page 2", () -> shown(objFeed).size() == 12);
        // Page two adds Offer 2 and Offer 1, 12 rows in all.
        assertEquals(numbered(12, 1), shown(objFeed));
        // The end of paging: an empty page ends the list 200 ms later, as the clock goes on.
        stepUntil("end of paging", () -> scrollToEnd(list(objFeed)) && list(objFeed).isHasLoadedAllItems());

        newOffer(objStore, objCity, 2, lNewest + 3, "Newer");
        pullToRefresh(list(objFeed));
        waitFor("refresh", () -> shown(objFeed).get(0).equals("Newer"));
        // Scrolling down brings the older ones below it.
        scrollToEnd(objFeed);
        // Newer alone, then a page of 10 from Offer 12 down to Offer 3: 11 rows.
        waitFor("older ones", () -> shown(objFeed).size() == 11);
        assertEquals("Offer 12", shown(objFeed).get(1));
    }

    /**
     * After a third page the copy holds the first 20 offers. After a refresh brings two newer
     * ones, the list grows 2, 12, 22 and 27 long, and the copy holds the 12 that
     * its keys go on after, also when a like rewrites it.
     */
    @Test
    public void offlineCopyHoldsTheOffersItsKeysGoOnAfterAndIsShownWithoutAConnection() throws Exception {
        City objCity = newCity();
        User objUser = signIn(objCity);
        Store objStore = newStore("Kept");
        mapper().save(new Follows(objUser.getHashKey(), objStore.getId()));
        // 25 offers make pages of 10, 10 and 5.
        long lNewest = Long.parseLong(newOffers(objStore, objCity, 25).get(24).getTimeStamp());
        OkaniApplication.disableTutorial(app());
        // Built through a controller rather than launchHome, so this first run can later be
        // paused, stopped and destroyed.
        ActivityController<HomeActivity> objFirstRun = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeFragment objFeed = fragment(objFirstRun.get(), HomeFragment.class);
        waitFor("page 1", () -> shown(objFeed).size() == 10);
        scrollToEnd(objFeed);
        waitFor("page 2", () -> shown(objFeed).size() == 20);
        scrollToEnd(objFeed);
        waitFor("page 3", () -> shown(objFeed).size() == 25);
        // Twenty kept, Offer 25 down to Offer 6: the first two pages.
        assertEquals(numbered(25, 6), kept());

        waitFor("end of paging", () -> scrollToEnd(list(objFeed)) && list(objFeed).isHasLoadedAllItems());
        newOffer(objStore, objCity, 2, lNewest + 1, "Offer 26");
        newOffer(objStore, objCity, 2, lNewest + 2, "Offer 27");
        pullToRefresh(list(objFeed));
        // The refresh leaves only the two newer offers, Offer 27 and Offer 26.
        waitFor("refresh", () -> shown(objFeed).size() == 2);
        waitFor("end of paging", () -> scrollToEnd(list(objFeed)) && list(objFeed).isHasLoadedAllItems());
        // Paging on from there gives 2, 12, 22 and then 27 rows, every offer once.
        assertEquals(numbered(27, 1), shown(objFeed));
        assertEquals(numbered(27, 16), kept());
        list(objFeed).scrollToPosition(0);
        idle();
        // The like of the top card, Offer 27, is pressed once its view is laid out at position 0.
        list(objFeed).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_like).performClick();
        // Waits until the rewritten copy marks its first offer as a favourite, then checks that
        // its offers did not change.
        waitFor("the like kept", () -> copy().getOfferList().get(0).isFavourite());
        assertEquals(numbered(27, 16), kept());

        // Saved before the network is dropped, so it can be put back for the retry.
        NetworkInfo objNetwork = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The first run is torn down, so the offline launch builds a new fragment that has only
        // the copy to show.
        objFirstRun.pause().stop().destroy();
        connectivity().setActiveNetworkInfo(null);
        HomeActivity objOffline = launchHome();
        HomeFragment objRestored = fragment(objOffline, HomeFragment.class);
        View objRetry = retryRow(objRestored);
        // Offline, the restored feed shows exactly the copy's 12 offers, with the retry row after
        // them.
        assertEquals(numbered(27, 16), shown(objRestored));
        settle();

        // Back online, the retry goes on after the copy's offers, each offer shown once.
        connectivity().setActiveNetworkInfo(objNetwork);
        objRetry.performClick();
        waitFor("the rest", () -> scrollToEnd(list(objRestored)) && list(objRestored).isHasLoadedAllItems());
        // Offer 15 down to Offer 1 follow the copy's Offer 16 with no repeat, 27 in all.
        assertEquals(numbered(27, 1), shown(objRestored));
    }

    @Test
    public void failedLoadShowsTheRetryRowWhichLoadsAgain() throws Exception {
        City objCity = newCity();
        User objUser = signIn(objCity);
        Store objStore = newStore("Retried");
        mapper().save(new Follows(objUser.getHashKey(), objStore.getId()));
        // Ten offers fill exactly one page.
        newOffers(objStore, objCity, 10);
        NetworkInfo objNetwork = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connectivity().setActiveNetworkInfo(null);
        HomeFragment objFeed = fragment(launchHome(), HomeFragment.class);

        View objRetry = retryRow(objFeed);
        // The failed first load leaves the adapter with no offers.
        assertEquals(Collections.emptyList(), shown(objFeed));
        settle();

        connectivity().setActiveNetworkInfo(objNetwork);
        objRetry.performClick();
        // The retry loads the whole first page of 10.
        waitFor("reload", () -> shown(objFeed).size() == 10);
        idle();
        // Once the page has loaded, no retry row is attached to the list.
        assertNull("retry row", list(objFeed).findViewById(R.id.imv_sync));
    }

    @Test
    public void homeFeedReloadsOnFollowChangeAndCityChange() throws Exception {
        City objCity = newCity();
        City objOtherCity = newCity();
        signIn(objCity);
        Store objStore = newStore("Followed later");
        long lNow = System.currentTimeMillis();
        newOffer(objStore, objCity, 2, lNow, "Here");
        // The store has one offer in each city, one ms apart.
        newOffer(objStore, objOtherCity, 2, lNow + 1, "There");
        HomeActivity objHome = launchHome();
        HomeFragment objFeed = fragment(objHome, HomeFragment.class);
        ExploreFragment objExplore = fragment(objHome, ExploreFragment.class);
        // Explore shows only the offer of the signed-in city. Home shows nothing because the store
        // is not followed yet.
        waitFor("explore", () -> shown(objExplore).size() == 1);
        waitFor("empty home", () -> list(objFeed).isHasLoadedAllItems());
        assertEquals(Collections.emptyList(), shown(objFeed));

        // Following the store on its explore card reloads the home feed.
        list(objExplore).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_follow).performClick();
        waitFor("follow reload", () -> shown(objFeed).equals(Arrays.asList("Here")));

        // Switching to the other city over the event bus reloads home with the followed store's
        // offer there.
        EventBus.getDefault().post(new OnCityChangedEvent(objOtherCity));
        waitFor("city reload", () -> shown(objFeed).equals(Arrays.asList("There")));
    }

    private static ShadowConnectivityManager connectivity() {
        // The Robolectric shadow of the connectivity service, through which the tests drop or
        // restore the active network.
        return shadowOf(app().getSystemService(ConnectivityManager.class));
    }

    private static PaginatedRecyclerView list(Fragment objFeed) {
        // Needs the fragment's view to exist: getView() is null before onCreateView and after the
        // view is destroyed.
        return (PaginatedRecyclerView) objFeed.getView().findViewById(R.id.recy_offers);
    }

    /** The descriptions of the offers the feed's list holds, top first. */
    @SuppressWarnings("unchecked")
    private static List<String> shown(Fragment objFeed) throws Exception {
        // getDeclaredField looks only at the runtime class itself. If the adapter field is
        // declared in a superclass, it throws NoSuchFieldException.
        Field objField = objFeed.getClass().getDeclaredField("adapter");
        objField.setAccessible(true);
        List<String> lstShown = new ArrayList<>();
        for (Offer objOffer : ((BaseAdapter<Offer>) objField.get(objFeed)).getDataList()) {
            lstShown.add(objOffer.getDescription());
        }
        return lstShown;
    }

    /** "Offer from" down to "Offer to". */
    private static List<String> numbered(int nFrom, int nTo) {
        // Counts down, so numbered(11, 2) gives Offer 11 to Offer 2, 10 entries. When nFrom is
        // below nTo the list is empty.
        List<String> lstNames = new ArrayList<>();
        for (int i = nFrom; i >= nTo; i--) {
            lstNames.add("Offer " + i);
        }
        return lstNames;
    }

    private static void scrollToEnd(Fragment objFeed) {
        PaginatedRecyclerView objList = list(objFeed);
        // The last adapter position may be the loading or retry row rather than an offer. idle
        // lets the list react to reaching it.
        objList.scrollToPosition(objList.getAdapter().getItemCount() - 1);
        idle();
    }

    /**
     * The retry row at the end of the list, once a failure shows it. (Not the snackbar: the home
     * and explore feeds fail together, and the support library keeps the second snackbar only
     * weakly while the first one leaves, so it may never show.)
     */
    private static View retryRow(Fragment objFeed) {
        waitFor("retry row", () -> {
            // Scrolls on each try, because findViewById sees only rows attached to the list at
            // that moment.
            scrollToEnd(objFeed);
            return list(objFeed).findViewById(R.id.imv_sync) != null;
        });
        // Looked up again after the wait, as the condition lambda cannot hand the view out.
        return list(objFeed).findViewById(R.id.imv_sync);
    }

    private static OffersSerialization copy() throws Exception {
        // Reads whatever the home feed last serialized under that key. The cast fails if another
        // type is stored there.
        return (OffersSerialization) SerializationUtil.readObject(app(), HomeFragment.HOME_FRAGMENT_KEY);
    }

    /** The descriptions of the offers in the offline copy. */
    private static List<String> kept() throws Exception {
        List<String> lstKept = new ArrayList<>();
        for (Offer objOffer : copy().getOfferList()) {
            lstKept.add(objOffer.getDescription());
        }
        return lstKept;
    }
}
