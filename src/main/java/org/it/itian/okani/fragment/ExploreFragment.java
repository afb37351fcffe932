/*
 * Shows a paged feed of random offers for the user's city and keeps it in step with events from
 * the default EventBus. Paging, pull-to-refresh and a city change each start a LoadOffersTask with
 * the current city id. The task's result arrives as an OnOffersLoadedEvent, which replaces or
 * extends the adapter list and sets the recycler's paging flags. A FailureEvent shows the adapter
 * footer, and a SyncDataEvent carrying this fragment's tag re-enables paging. Favourite and follow
 * events patch flags on the offers already shown.
 */
package org.it.itian.okani.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.OffersRecyclerAdapter;
import org.it.itian.okani.adapter.OffersViewHolder;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FavouriteEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.events.OnCityChangedEvent;
import org.it.itian.okani.events.OnOffersLoadedEvent;
import org.it.itian.okani.events.SyncDataEvent;
import org.it.itian.okani.service.LoadOffersTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

/**
 * Shows offers for the user's city. The loading modes load the first page, the next page,
 * and offers newer than the top one. Each result comes back as an OnOffersLoadedEvent.
 */
public class ExploreFragment extends BaseFeedFragment {

    /**
     * This string is given to the adapter as the footer tag and is matched against SyncDataEvent
     * messages. HomeFragment uses a different tag, so each fragment answers only to its own
     * footer.
     */
    private static String SYNC_DATA_STR = "Explore_Fragment";

    /**
     * Holds the most recently started load; a refresh cancels it before starting another.
     */
    private LoadOffersTask mtaskLoadOffers;
    private PaginatedRecyclerView mRecyclerView;
    private OfferDAO mobjOfferDAO;
    private OffersRecyclerAdapter adapter;


    public static ExploreFragment newInstance(Parcelable user) {
        ExploreFragment myFragment = new ExploreFragment();

        Bundle args = new Bundle();
        args.putParcelable(USER_ARG,user);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must run first, because it reads mobjUser from the arguments, and the DAO and
        // adapter below need that user.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        setSwipeToRefreshLayout(view,R.id.swipeContainer);

        mRecyclerView = (PaginatedRecyclerView) view.findViewById(R.id.recy_offers);
        mobjOfferDAO = new OfferDAO(DynamoDBManager.getMapper(),mobjUser.getHashKey());
        adapter = new OffersRecyclerAdapter(mContext,OffersViewHolder.EXPLORE_MODE,mobjUser.getHashKey());
        // The footer stays hidden until a FailureEvent shows it.
        adapter.setFooter(SYNC_DATA_STR);
        adapter.hideFooter();

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
            @Override
            public void loadMoreData(int page) {
                // Page 1 replaces the list; later pages append to it.
                if(page == 1){
                    // Each page passes the city id read at that moment, so after a city change,
                    // later pages follow the new city.
                    mtaskLoadOffers = new LoadOffersTask(mContext,mobjOfferDAO, LoadOffersTask.LOAD_LIMITED_RANDOM_OFFERS, mobjUser.getCityId());
                    mtaskLoadOffers.execute();
                }else{
                    mtaskLoadOffers = new LoadOffersTask(mContext,mobjOfferDAO, LoadOffersTask.LOAD_MORE_RANDOM_OFFERS, mobjUser.getCityId());
                    mtaskLoadOffers.execute();
                }

            }
        });

        return view;
    }

    @Override
    protected void fetchLatestUpdatedData(boolean showProgress) {
        if(mtaskLoadOffers != null){
            // Asks a load that is still running to stop before the refresh starts its own.
            mtaskLoadOffers.cancel(true);
        }
        if(mSwipeRefreshLayout != null && showProgress){
            // The spinner is switched on through the view's message queue rather than at once. It
            // is cleared when the load result or a failure event arrives.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        List<Offer> dataList = adapter.getDataList();
        // When offers are shown, only those newer than the first offer's timestamp are fetched,
        // and the result replaces the list. An empty list loads from the start.
        if(dataList.size() > 0){
            Offer offer = dataList.get(0);
            mtaskLoadOffers = new LoadOffersTask(mContext,mobjOfferDAO, LoadOffersTask.LOAD_LATEST_RANDOM_OFFERS, mobjUser.getCityId());
            // Only the latest mode is given an argument, which is the top offer's timestamp; the
            // other modes execute with no argument.
            mtaskLoadOffers.execute(offer.getTimeStamp());
        }else{
            mtaskLoadOffers = new LoadOffersTask(mContext,mobjOfferDAO, LoadOffersTask.LOAD_LIMITED_RANDOM_OFFERS, mobjUser.getCityId());
            mtaskLoadOffers.execute();
        }

    }

    @Subscribe
    public void onEvent(OnOffersLoadedEvent offersLoadedEvent){
        int loadingMode = offersLoadedEvent.getLoadingMode();
        // Every registered feed fragment receives this event. HomeFragment's follower modes fall
        // through to default here, so each fragment applies only its own results.
        switch (loadingMode){
            case LoadOffersTask.LOAD_LIMITED_RANDOM_OFFERS:
            case LoadOffersTask.LOAD_MORE_RANDOM_OFFERS:
            case LoadOffersTask.LOAD_LATEST_RANDOM_OFFERS:
                List<Offer> offers = offersLoadedEvent.getMlstOffer();
                if(offers.size() > 0) {
                    switch (loadingMode){
                        case LoadOffersTask.LOAD_LIMITED_RANDOM_OFFERS:
                            adapter.setDataList(offers);
                            mRecyclerView.setLoadingInProgress(false);
                            break;
                        case LoadOffersTask.LOAD_MORE_RANDOM_OFFERS:
                            adapter.add(offers);
                            mRecyclerView.setLoadingInProgress(false);
                            break;
                        case LoadOffersTask.LOAD_LATEST_RANDOM_OFFERS:
                            adapter.setDataList(offers);
                            mRecyclerView.setLoadingInProgress(false);
                            break;
                    }
                    // Any non-empty result leaves paging open, since more offers may follow.
                    mRecyclerView.setHasLoadedAllItems(false);

                }else{
                    // For the first and later pages, an empty result marks the end of the list
                    // after 200 ms. For the latest offers, having no newer offers does not mean the
                    // end, so paging stays enabled.
                    if(loadingMode != LoadOffersTask.LOAD_LATEST_RANDOM_OFFERS) {
                        // Both flags change 200 ms after the event rather than at once. The
                        // all-loaded flag then stays set until a later result or a SyncDataEvent
                        // clears it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.setLoadingInProgress(false);
                                mRecyclerView.setHasLoadedAllItems(true);
                            }
                        }, 200);
                    }else{
                        mRecyclerView.setHasLoadedAllItems(false);
                    }
                }
                // This runs for all three modes, whether the result is empty or not, and ends the
                // spinner that a refresh switched on.
                if(mSwipeRefreshLayout != null){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(OnCityChangedEvent onCityChangedEvent){
        // A null city leaves the city, the list and the feed as they are.
        City city = onCityChangedEvent.getCity();
        if(city != null) {
            // Subsequent loads use the new city. The list is cleared first so the fetch below
            // starts from the first page.
            mobjUser.setCityId(city.getId());
            if (adapter != null){
                adapter.setDataList(new ArrayList<Offer>());

            }
            fetchLatestUpdatedData(true);
        }
    }

    @Override
    @Subscribe
    public void onEvent(FavouriteEvent favouriteEvent) {
        Offer offerObj = favouriteEvent.getOffer();
        List<Offer> offerList = adapter.getDataList();
        //Update offer Fav variable if it is existing in our Adapter reference list
        if (offerList != null && offerObj != null) {
            // indexOf matches by Offer.equals, so the event's offer does not have to be the same
            // object the adapter holds. Only the first match is updated.
            int pos = offerList.indexOf(offerObj);
            if (pos != -1) {
                // Only the favourite flag is copied across; the adapter keeps its own offer
                // object.
                offerList.get(pos).setFavourite(offerObj.isFavourite());
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    @Subscribe
    public void onEvent(FollowEvent followEvent) {
        Store storeObj = followEvent.getStore();
        List<Offer> offerList = adapter.getDataList();
        // Update the follow flag of the store in the local offer adapter list
        if (offerList != null && storeObj != null) {
            // One store can have many offers in the list, so every offer whose store id matches
            // the event's store id, ignoring case, gets the new follow flag.
            for (Offer offer : offerList) {
                if (offerList != null && offer.getStoreId().equalsIgnoreCase(storeObj.getId())) {
                    offer.getStore().setFollowed(storeObj.isFollowed());
                }
            }
            // The whole list is redrawn once after the loop, whether or not any offer matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(SyncDataEvent syncDataEvent){
        if(syncDataEvent.getMessage().equalsIgnoreCase(SYNC_DATA_STR)){
            if(mRecyclerView != null){
                adapter.hideFooter();
                mRecyclerView.setHasLoadedAllItems(false);
                // After the footer is hidden and the all-loaded flag is cleared, the page is set
                // back by one before onLoadMore is called. For example, with page 3 current, the
                // recycler holds 2 when the load is triggered.
                mRecyclerView.setPage(mRecyclerView.getPage() - 1);
                mRecyclerView.onLoadMore();
            }
            if(mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Subscribe
    public void onEvent(FailureEvent failureEvent) {
        // FailureEvent carries no loading mode, so every registered feed fragment stops paging and
        // shows its footer. A matching SyncDataEvent later hides that footer.
        if(mRecyclerView != null){
            mRecyclerView.setLoadingInProgress(false);
            mRecyclerView.setHasLoadedAllItems(true);
            adapter.showFooter();
        }
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
