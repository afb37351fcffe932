/*
 * Drives SearchActivity under Robolectric. Text typed into the search field runs a search in both
 * the offers tab and the stores tab, and each tab's PaginatedRecyclerView is found through its
 * fragment's view. The first test seeds matching and non-matching stores and offers, pages each
 * list to its end, checks the counts, and then clears the lists with blank text. The second test
 * cuts the network and checks that the failed searches mark both lists as fully loaded, with no
 * rows left.
 */
package org.it.itian.okani;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.it.itian.okani.activity.SearchActivity;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.fragment.SearchOffersFragment;
import org.it.itian.okani.fragment.SearchStoresFragment;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search of offers and stores. */
public class SearchTest extends AppTestSupport {

    @Test
    public void typingSearchesBothTabsPagedAndAnEmptyTextClears() throws Exception {
        City objCity = newCity();
        signIn(objCity);
        String strWord = unique("Word");
        Store objStore = newStore(strWord + " Store");
        newStore("Other Store");
        // Eleven stores contain the word, one "Store" and ten "Shop", while "Other Store" must not
        // be found.
        for (int i = 1; i <= 10; i++) {
            newStore(strWord + " Shop " + i);
        }
        // A large base plus a part that differs per run; lTime + i gives the eleven matching
        // offers distinct, increasing values, and the unrelated offer comes after them at +20.
        long lTime = 1_900_000_000_000L + System.nanoTime() % 1_000_000_000L;
        for (int i = 1; i <= 11; i++) {
            // Descriptions read as the word followed by 1 to 11, which the checks below look for.
            newOffer(objStore, objCity, 2, lTime + i, strWord + " " + i);
        }
        newOffer(objStore, objCity, 2, lTime + 20, "Unrelated");
        SearchActivity objSearch = launch(SearchActivity.class);
        TabLayout objTabs = (TabLayout) objSearch.findViewById(R.id.tabs);
        assertEquals("Offers", objTabs.getTabAt(0).getText().toString());
        assertEquals("Stores", objTabs.getTabAt(1).getText().toString());
        PaginatedRecyclerView objOffers = list(objSearch, SearchOffersFragment.class);
        PaginatedRecyclerView objStores = list(objSearch, SearchStoresFragment.class);

        // A search that finds nothing, then at once the one that finds: the first one's end does
        // not end the second one's pages.
        ((EditText) objSearch.findViewById(R.id.etxt_search)).setText(unique("Nothing"));
        // The first search gets to start before the text is replaced, so the test covers an empty
        // search ending while the real one is paging.
        settle();
        ((EditText) objSearch.findViewById(R.id.etxt_search)).setText(strWord);
        waitFor("offers found", () -> texts(objOffers, R.id.txt_offer_description).contains(strWord + " 11"));
        // Keeps scrolling until the list reports that all items are loaded; 11 rows then means
        // every match arrived and no loading row is left.
        stepUntil("end of the offers", () -> scrollToEnd(objOffers) && objOffers.isHasLoadedAllItems());
        assertEquals("11 offers, no loading row", 11, objOffers.getAdapter().getItemCount());
        assertTrue(texts(objOffers, R.id.txt_offer_description).contains(strWord + " 1"));
        stepUntil("end of the stores", () -> scrollToEnd(objStores) && objStores.isHasLoadedAllItems());
        assertEquals("11 stores, no loading row", 11, objStores.getAdapter().getItemCount());

        ((EditText) objSearch.findViewById(R.id.etxt_search)).setText(" ");
        // Blank text empties both lists instead of searching for a space.
        idle();
        assertEquals(0, objOffers.getAdapter().getItemCount());
        assertEquals(0, objStores.getAdapter().getItemCount());
    }

    @Test
    public void aFailedSearchStopsPaging() {
        signIn(newCity());
        SearchActivity objSearch = launch(SearchActivity.class);
        PaginatedRecyclerView objOffers = list(objSearch, SearchOffersFragment.class);
        PaginatedRecyclerView objStores = list(objSearch, SearchStoresFragment.class);
        ConnectivityManager objConnectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both searches fail.
        shadowOf(objConnectivity).setActiveNetworkInfo(null);

        ((EditText) objSearch.findViewById(R.id.etxt_search)).setText("anything");
        // A failure still sets the loaded-all flag in both lists, so paging stops.
        waitFor("both searches failed", () -> objOffers.isHasLoadedAllItems() && objStores.isHasLoadedAllItems());
        assertEquals("no loading row", 0, objOffers.getAdapter().getItemCount());
        assertEquals("no loading row", 0, objStores.getAdapter().getItemCount());
    }

    private static PaginatedRecyclerView list(SearchActivity objSearch, Class<? extends Fragment> clsFragment) {
        // Both fragments use the same view id, recy_offers, for their list.
        return (PaginatedRecyclerView) fragment(objSearch, clsFragment).getView().findViewById(R.id.recy_offers);
    }
}
