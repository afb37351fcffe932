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
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FavouriteEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.events.OnOffersLoadedEvent;
import org.it.itian.okani.events.SearchEvent;
import org.it.itian.okani.service.LoadOffersTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

/**
 * Search results for offers; results replace the list for a new query and are appended for
 * further pages.
 */
public class SearchOffersFragment extends BaseFeedFragment {
    private PaginatedRecyclerView mRecyclerView;
    private OffersRecyclerAdapter adapter;
    private LoadOffersTask mtaskLoadOffers;
    private OfferDAO mobjOfferDAO;
    /** Runs the delayed end of a search's pages; a new search drops what an older one left. */
    private Handler mHandler = new Handler();


    /**
     * The user is read back by BaseFeedFragment from the USER_ARG argument and supplies the hash
     * key and city used by every query.
     */
    public static SearchOffersFragment newInstance(Parcelable user) {

        SearchOffersFragment myFragment = new SearchOffersFragment();

        Bundle args = new Bundle();
        args.putParcelable(USER_ARG, user);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search_offer, container, false);

        mRecyclerView = (PaginatedRecyclerView) view.findViewById(R.id.recy_offers);
        mobjOfferDAO = new OfferDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());

        return view;
    }


    @Subscribe
    public void onEvent(SearchEvent searchEvent) {
        String searchStr = searchEvent.getSearchString();
        // Cancelling the previous task keeps results of an older query from overwriting the
        // new one, or from filling a cleared list again.
        if (mtaskLoadOffers != null)
            mtaskLoadOffers.cancel(true);
        // An empty query clears the list and marks pagination finished so scrolling triggers no
        // more loads.
        if (searchStr == null || searchStr.isEmpty()) {
            if (adapter != null) {
                mRecyclerView.setLoadingInProgress(false);
                mRecyclerView.setHasLoadedAllItems(true);
                adapter.setDataList(new ArrayList<Offer>());
            }
        } else {
            if (adapter == null) {
                //create new
                adapter = new OffersRecyclerAdapter(mContext, OffersViewHolder.EXPLORE_MODE, mobjUser.getHashKey());
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // Page 1 is loaded by the search call below, so the listener only fetches from
                // page 2 on; those later loads pass no search string.
                mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
                    @Override
                    public void loadMoreData(int page) {
                        if (page > 1) {
                            mtaskLoadOffers = new LoadOffersTask(mContext, mobjOfferDAO, LoadOffersTask.LOAD_MORE_FILTERED_OFFERS, mobjUser.getCityId());
                            mtaskLoadOffers.execute();
                        }
                    }
                });
            } else {
                //refresh pagination
                mHandler.removeCallbacksAndMessages(null);
                mRecyclerView.resetPagination();
                adapter.setDataList(new ArrayList<Offer>());
            }

            mtaskLoadOffers = new LoadOffersTask(mContext, mobjOfferDAO, LoadOffersTask.LOAD_FILTERED_OFFERS, mobjUser.getCityId());
            mtaskLoadOffers.execute(searchEvent.getSearchString().trim());
        }
    }

    @Subscribe
    public void onEvent(OnOffersLoadedEvent offersLoadedEvent) {

        int loadingMode = offersLoadedEvent.getLoadingMode();

        // Other loading modes may be posted on the same bus by other screens, so only this
        // screen's modes are handled.
        if (loadingMode == LoadOffersTask.LOAD_FILTERED_OFFERS || loadingMode == LoadOffersTask.LOAD_MORE_FILTERED_OFFERS) {
            List<Offer> offers = offersLoadedEvent.getMlstOffer();
            if (offers.size() > 0) {
                // A following page is added; a fresh search result replaces the list.
                if (loadingMode == LoadOffersTask.LOAD_MORE_FILTERED_OFFERS) {
                    adapter.add(offersLoadedEvent.getMlstOffer());
                } else {
                    adapter.setDataList(offersLoadedEvent.getMlstOffer());
                }
                mRecyclerView.setLoadingInProgress(false);
            } else {
                // nothing more to load: stop the pagination after a short delay
                // An empty page ends pagination after one second instead of at once.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mRecyclerView.setLoadingInProgress(false);
                        mRecyclerView.setHasLoadedAllItems(true);
                    }
                }, 1000);
            }
        }

    }


    @Override
    @Subscribe
    public void onEvent(FavouriteEvent favouriteEvent) {
        Offer offer = favouriteEvent.getOffer();

        // adapter is null until the first non-empty query, and there is no list to update.
        List<Offer> lstOffer = adapter == null ? null : adapter.getDataList();

        if (lstOffer != null && offer != null) {
            // The lookup relies on Offer equality, so the list item is updated rather than the
            // event's copy.
            int index = lstOffer.indexOf(offer);

            if (index != -1) {
                Offer aOffer = lstOffer.get(index);
                aOffer.setFavourite(offer.isFavourite());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    @Subscribe
    public void onEvent(FollowEvent followEvent) {
        Store store = followEvent.getStore();
        List<Offer> lstOffer = adapter == null ? null : adapter.getDataList();

        if (lstOffer != null && store != null) {

            // Every offer from the same store shares the follow state, compared ignoring case.
            for (Offer oneOffer : lstOffer) {
                if (oneOffer.getStoreId().equalsIgnoreCase(store.getId()))
                    oneOffer.getStore().setFollowed(store.isFollowed());
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A failed load stops the spinner and pagination so the list does not retry endlessly.
     */
    @Subscribe
    public void onEvent(FailureEvent failureEvent) {
        if (mRecyclerView != null) {
            mRecyclerView.setLoadingInProgress(false);
            mRecyclerView.setHasLoadedAllItems(true);
        }
    }

}
