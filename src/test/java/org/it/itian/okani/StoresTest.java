/*
 * Checks the stores screen from start to end. Eleven stores are made, so the list loads in two
 * pages. The test checks that the first page of ten stays on top after the second page loads. It
 * then checks that follow and unfollow taps save and delete the Follows item for the signed-in
 * user and that store, and that the row swaps its buttons. Last, with no network, a follow is
 * tapped and its row scrolled away before the call fails; the store must show its follow button
 * again.
 */
package org.it.itian.okani;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.it.itian.okani.activity.StoresActivity;
import org.it.itian.okani.adapter.BaseAdapter;
import org.it.itian.okani.database.orm.Follows;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.database.orm.User;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The suggested stores: a paged list of all stores, each followed or unfollowed in place.
 */
public class StoresTest extends AppTestSupport {

    @Test
    public void storesArePagedOneBelowTheOtherAndFollowedAndUnfollowed() throws Exception {
        // Eleven stores, one more than the ten rows waited for as page 1, so scrolling to the end
        // has to load a second page.
        for (int i = 0; i < 11; i++) {
            newStore("Suggested " + i);
        }
        User objUser = signIn(newCity());
        StoresActivity objStores = launch(StoresActivity.class);
        PaginatedRecyclerView objList = (PaginatedRecyclerView) objStores.findViewById(R.id.recyc_stores);

        waitFor("page 1", () -> shown(objStores).size() == 10);
        List<String> lstPage1 = shown(objStores);
        // Scrolling to the last loaded row is what asks the list for the next page.
        objList.scrollToPosition(objList.getAdapter().getItemCount() - 1);
        waitFor("page 2", () -> shown(objStores).size() > 10);
        // The second page must be appended below the first, leaving the first ten ids in the same
        // order.
        assertEquals(lstPage1, shown(objStores).subList(0, 10));

        objList.scrollToPosition(0);
        // Lets the scroll finish so that row 0 has a bound view holder to look up.
        idle();
        View objRow = objList.findViewHolderForAdapterPosition(0).itemView;
        // The id of the store in row 0, used with the user's hash key to load the Follows item.
        String strStoreId = lstPage1.get(0);
        objRow.findViewById(R.id.btn_follow).performClick();
        waitFor("follow saved", () -> mapper().load(Follows.class, objUser.getHashKey(), strStoreId) != null);
        assertEquals(View.VISIBLE, objRow.findViewById(R.id.btn_unfollow).getVisibility());
        objRow.findViewById(R.id.btn_unfollow).performClick();
        waitFor("follow deleted", () -> mapper().load(Follows.class, objUser.getHashKey(), strStoreId) == null);
        assertEquals(View.VISIBLE, objRow.findViewById(R.id.btn_follow).getVisibility());

        // A follow that fails once its row was scrolled away is undone on the store tapped.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The tap is made with no network, and the row is scrolled far away at once. The failure
        // may then come back after the row's view is reused for another store.
        objRow.findViewById(R.id.btn_follow).performClick();
        objList.scrollBy(0, 100_000);
        // Gives the failing call time to report before the list comes back to the top.
        settle();
        objList.scrollToPosition(0);
        idle();
        assertEquals(View.VISIBLE, objList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_follow).getVisibility());
    }

    /** The ids of the stores the list holds, top first. */
    @SuppressWarnings("unchecked")
    private static List<String> shown(StoresActivity objStores) throws Exception {
        // The adapter is private, so it is read by reflection. getDataList holds every loaded
        // store, not only the rows on screen.
        Field objField = StoresActivity.class.getDeclaredField("mAdapter");
        objField.setAccessible(true);
        List<String> lstIds = new ArrayList<>();
        for (Store objStore : ((BaseAdapter<Store>) objField.get(objStores)).getDataList()) {
            lstIds.add(objStore.getId());
        }
        return lstIds;
    }
}
