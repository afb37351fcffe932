/*
 * Shows the user's favourite offers in a paginated list and keeps them in step with favourite and
 * follow changes made elsewhere. The list's page listener starts a LoadOffersTask, and results
 * return as OnOffersLoadedEvent, filtered by loading mode because other loads use the same bus.
 * Page 1 replaces the list and later pages append, while an empty result ends pagination. A
 * FailureEvent stops loading and shows a footer tagged with SYNC_DATA_STR, and a SyncDataEvent
 * carrying that tag restarts loading.
 */
package org.it.itian.okani.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.OffersRecyclerAdapter;
import org.it.itian.okani.adapter.OffersViewHolder;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.enums.MessageState;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FavouriteEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.events.OnOffersLoadedEvent;
import org.it.itian.okani.events.SyncDataEvent;
import org.it.itian.okani.service.LoadOffersTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

public class FavouritesActivity extends BaseActivity {

    private OfferDAO mobjOfferDAO;
    private CoordinatorLayout mlayoutCoordinator;
    private PaginatedRecyclerView mRecyclerView;
    private OffersRecyclerAdapter adapter;
    /**
     * Used as the footer's tag and compared with SyncDataEvent messages, so only events carrying
     * this tag restart loading here.
     */
    private static String SYNC_DATA_STR = "Favourite_Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        setAppToolBar(R.id.app_toolbar, false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EventBus.getDefault().register(this);
        mRecyclerView = (PaginatedRecyclerView) findViewById(R.id.recy_offers);
        mlayoutCoordinator = (CoordinatorLayout) findViewById(R.id.coordinLayout);

        mobjOfferDAO = new OfferDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());

        adapter = new OffersRecyclerAdapter(this, OffersViewHolder.EXPLORE_MODE, mobjUser.getHashKey());
        adapter.setFooter(SYNC_DATA_STR);
        // The footer stays hidden until a failure shows it.
        adapter.hideFooter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
            @Override
            public void loadMoreData(int page) {
                // Page 1 asks for the limited first batch; every later page asks for more
                // favourites.
                if (page == 1)
                    new LoadOffersTask(getApplicationContext(), mobjOfferDAO,
                            LoadOffersTask.LOAD_LIMITED_FAVOURITE_OFFERS, mobjUser.getCityId()).execute();
                else
                    new LoadOffersTask(getApplicationContext(), mobjOfferDAO,
                            LoadOffersTask.LOAD_MORE_FAVOURITE_OFFERS, mobjUser.getCityId()).execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnOffersLoadedEvent offersLoadedEvent) {
        int loadingMode = offersLoadedEvent.getLoadingMode();
        // Loads of other modes on the shared bus are ignored.
        if (loadingMode == LoadOffersTask.LOAD_LIMITED_FAVOURITE_OFFERS ||
                loadingMode == LoadOffersTask.LOAD_MORE_FAVOURITE_OFFERS) {
            List<Offer> offers = offersLoadedEvent.getMlstOffer();
            if (offers.size() > 0) {
                // More-mode results are appended, while the first batch replaces the whole list.
                if (loadingMode == LoadOffersTask.LOAD_MORE_FAVOURITE_OFFERS)
                    adapter.add(offersLoadedEvent.getMlstOffer());
                else
                    adapter.setDataList(offersLoadedEvent.getMlstOffer());
                mRecyclerView.setLoadingInProgress(false);
            } else {
                // An empty result stops loading and marks every item loaded after a 700 ms delay,
                // so no further pages are requested.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mRecyclerView.setLoadingInProgress(false);
                        mRecyclerView.setHasLoadedAllItems(true);
                    }
                }, 700);
            }
        }
    }

    @Subscribe
    public void onEvent(FavouriteEvent favouriteEvent) {
        final Offer offer = favouriteEvent.getOffer();
        final List<Offer> data = adapter.getDataList();

        if (data != null && offer != null) {
            // Get index of changed offer
            int offerIndex = data.indexOf(offer);
            if (offerIndex != -1) {
                data.get(offerIndex).setFavourite(offer.isFavourite());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEvent(FollowEvent followEvent) {
        final Store store = followEvent.getStore();
        final List<Offer> offerList = adapter.getDataList();
        if (offerList != null && store != null) {
            // Store ids are compared ignoring case, and every offer from that store gets the new
            // follow state.
            for (Offer offer : offerList) {
                if (offer.getStoreId().equalsIgnoreCase(store.getId())) {
                    offer.getStore().setFollowed(store.isFollowed());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(SyncDataEvent syncDataEvent) {
        if (syncDataEvent.getMessage().equalsIgnoreCase(SYNC_DATA_STR)) {
            if (mRecyclerView != null) {
                adapter.hideFooter();
                // Clears the all-loaded flag set by the failure handler and steps the page counter
                // back by one before onLoadMore, so loading resumes.
                mRecyclerView.setHasLoadedAllItems(false);
                mRecyclerView.setPage(mRecyclerView.getPage() - 1);
                mRecyclerView.onLoadMore();
            }
        }
    }

    @Subscribe
    public void onEvent(FailureEvent failureEvent) {
        // Stops loading and marks all items loaded so no more pages are requested until a retry,
        // then shows the footer.
        if (mRecyclerView != null) {
            mRecyclerView.setLoadingInProgress(false);
            mRecyclerView.setHasLoadedAllItems(true);
            adapter.showFooter();
        }
        showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, failureEvent.getMessage());
    }
}
