/*
 * Runs store searches driven by EventBus events and shows the results in a paginated list. A
 * SearchEvent cancels any running LoadStoresTask. It then either clears the list for an empty
 * query or starts a LOAD_FILTERED_STORES task with the trimmed query. The paginator starts
 * LOAD_MORE_FILTERED_STORES tasks for pages after the first. Results return as
 * OnStoresLoadedEvent: a non-empty page replaces or extends the adapter's list, and an empty one
 * ends pagination after a delay on mHandler. FollowEvent updates the followed flag of a shown
 * store, and FailureEvent stops pagination.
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
import org.it.itian.okani.adapter.FollowsRecyclerAdapter;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.StoreDAO;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FavouriteEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.events.OnStoresLoadedEvent;
import org.it.itian.okani.events.SearchEvent;
import org.it.itian.okani.service.LoadStoresTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

/**
 * Search results for stores; a new query replaces the list and further pages are appended.
 */
public class SearchStoresFragment extends BaseFeedFragment {
    private PaginatedRecyclerView mRecyclerView;
    private FollowsRecyclerAdapter adapter;
    /**
     * Holds the latest task, whether started by a search or by the paginator; only this one is
     * cancelled by the next search.
     */
    private LoadStoresTask mtaskLoadStores;
    /**
     * Made in onCreateView with the user's hash key; the search handler relies on it and on
     * mRecyclerView, both set there.
     */
    private StoreDAO mobjStoreDAO;
    /** Runs the delayed end of a search's pages; a new search drops what an older one left. */
    private Handler mHandler = new Handler();


    /**
     * mobjUser, whose hash key feeds the DAO and the adapter, comes from this USER_ARG argument.
     */
    public static SearchStoresFragment newInstance(Parcelable user) {
        SearchStoresFragment myFragment = new SearchStoresFragment();

        Bundle args = new Bundle();
        args.putParcelable(USER_ARG, user);

        myFragment.setArguments(args);

        return myFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search_store, container, false);

        mRecyclerView = (PaginatedRecyclerView) view.findViewById(R.id.recy_offers);

        mobjStoreDAO = new StoreDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());

        return view;
    }


    @Subscribe
    public void onEvent(SearchEvent searchEvent) {
        String searchStr = searchEvent.getSearchString();
        // Cancelling the previous search keeps stale results from replacing the new query's
        // list, or from filling a cleared list again.
        if (mtaskLoadStores != null)
            mtaskLoadStores.cancel(true);
        // An empty query starts no task. It clears the shown list and marks everything loaded so
        // the paginator asks for no more. Before the first real search there is no adapter and
        // nothing to clear.
        if (searchStr == null || searchStr.isEmpty()) {
            if (adapter != null) {
                mRecyclerView.setLoadingInProgress(false);
                mRecyclerView.setHasLoadedAllItems(true);
                adapter.setDataList(new ArrayList<Store>());
            }
        } else {
            // The adapter, layout manager and paginate listener are set up once, on the first
            // non-empty query; later queries reuse them.
            if (adapter == null) {
                //create new
                adapter = new FollowsRecyclerAdapter(mContext, mobjUser.getHashKey());
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
                    @Override
                    public void loadMoreData(int page) {
                        // Page 1 is loaded by the search itself with the query string, so the
                        // listener starts tasks only from page 2 on, run with no argument.
                        if (page > 1) {
                            mtaskLoadStores = new LoadStoresTask(mContext, mobjStoreDAO, LoadStoresTask.LOAD_MORE_FILTERED_STORES);
                            mtaskLoadStores.execute();
                        }
                    }
                });
            } else {
                //refresh pagination
                mHandler.removeCallbacksAndMessages(null);
                // Resetting pagination and emptying the list first means the new query's first
                // page lands in an empty list with the paginator back at its start.
                mRecyclerView.resetPagination();
                adapter.setDataList(new ArrayList<Store>());
            }

            mtaskLoadStores = new LoadStoresTask(mContext, mobjStoreDAO, LoadStoresTask.LOAD_FILTERED_STORES);
            mtaskLoadStores.execute(searchEvent.getSearchString().trim());
        }
    }


    @Subscribe
    public void onEvent(OnStoresLoadedEvent onStoresLoadedEvent) {
        int loadingMode = onStoresLoadedEvent.getLoadingMode();

        // Other loading modes of LoadStoresTask are ignored here.
        if (loadingMode == LoadStoresTask.LOAD_MORE_FILTERED_STORES || loadingMode == LoadStoresTask.LOAD_FILTERED_STORES) {

            List<Store> stores = onStoresLoadedEvent.getStores();
            if (stores.size() > 0) {
                // A LOAD_MORE page is appended and a first page replaces the list, e.g. a 10-store
                // first page followed by a 10-store page leaves 20 rows.
                if (loadingMode == LoadStoresTask.LOAD_MORE_FILTERED_STORES)
                    adapter.add(stores);
                else
                    adapter.setDataList(stores);
                mRecyclerView.setLoadingInProgress(false);
            } else {

                // An empty page ends pagination after 1.5 seconds; the pending runnable is dropped
                // if a new search starts first.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mRecyclerView.setLoadingInProgress(false);
                        mRecyclerView.setHasLoadedAllItems(true);
                    }
                }, 1500);
            }
        }
    }

    @Override
    @Subscribe
    public void onEvent(FollowEvent followEvent) {
        Store store = followEvent.getStore();

        // There is no list before the first search.
        List<Store> storeList = adapter == null ? null : adapter.getDataList();
        // Matching uses Store equality; the list is redrawn to show the change.
        if (storeList != null && store != null && storeList.contains(store)) {
            // indexOf finds the first equal entry, and that entry's flag is copied from the
            // event's store.
            int index = storeList.indexOf(store);
            Store aStore = storeList.get(index);
            aStore.setFollowed(store.isFollowed());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(FailureEvent failureEvent) {
        // A failed load stops the loading state and marks everything loaded, so the paginator
        // requests no further pages.
        if (mRecyclerView != null) {
            mRecyclerView.setLoadingInProgress(false);
            mRecyclerView.setHasLoadedAllItems(true);
        }
    }

    @Override
    public void onEvent(FavouriteEvent favouriteEvent) {

    }
}
