/*
 * Shows the signed-in user's followed stores in a paginated list that is filled page by page in
 * the background and delivered back through the default EventBus. onCreate builds a StoreDAO keyed
 * by the user's hash key and a paginate listener that starts a LoadStoresTask for each requested
 * page. The OnStoresLoadedEvent handler replaces or appends the adapter data, and it closes
 * pagination once a batch comes back empty. A FollowEvent keeps the follow flag of a listed store
 * in step with changes posted elsewhere, and a FailureEvent stops pagination and shows the
 * message. Bus registration lasts from onCreate to onDestroy.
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
import org.it.itian.okani.adapter.FollowsRecyclerAdapter;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.StoreDAO;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.enums.MessageState;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.FollowEvent;
import org.it.itian.okani.events.OnStoresLoadedEvent;
import org.it.itian.okani.service.LoadStoresTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

public class FollowsActivity extends BaseActivity{

    private PaginatedRecyclerView mRecyclerView;
    private StoreDAO mobjStoreDAO;
    private FollowsRecyclerAdapter adapter;
    private CoordinatorLayout mlayoutCoordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follows);
        setAppToolBar(R.id.app_toolbar, false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registration lasts until onDestroy, so store and follow events that arrive while the
        // activity is stopped still update the adapter.
        EventBus.getDefault().register(this);
        mRecyclerView = (PaginatedRecyclerView) findViewById(R.id.recy_offers);
        mlayoutCoordinator = (CoordinatorLayout) findViewById(R.id.coordinLayout);
        mobjStoreDAO = new StoreDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
        adapter = new FollowsRecyclerAdapter(FollowsActivity.this, mobjUser.getHashKey());
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
            @Override
            public void loadMoreData(int page) {
                // Page 1 uses the first-load mode, whose result replaces the adapter contents. Any
                // later page uses the load-more mode, whose result is appended.
                if (page == 1)
                    new LoadStoresTask(getApplicationContext(), mobjStoreDAO, LoadStoresTask.LOAD_FOLLOWED_STORES)
                            .execute();
                else
                    new LoadStoresTask(getApplicationContext(), mobjStoreDAO, LoadStoresTask.LOAD_MORE_FOLLOWED_STORES).execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnStoresLoadedEvent storesLoadedEvent){
        int loadingMode = storesLoadedEvent.getLoadingMode();
        // Store loads in any other mode are ignored.
        if (loadingMode == LoadStoresTask.LOAD_FOLLOWED_STORES || loadingMode == LoadStoresTask.LOAD_MORE_FOLLOWED_STORES){
            List<Store> stores = storesLoadedEvent.getStores();
            // A non-empty batch only clears the loading flag, so the list may ask for the next
            // page.
            if (stores.size() > 0){
                if (loadingMode == LoadStoresTask.LOAD_MORE_FOLLOWED_STORES)
                    adapter.add(stores);
                else
                    adapter.setDataList(stores);
                mRecyclerView.setLoadingInProgress(false);
            }else{
                // An empty batch is taken as the end of the list. Both flags are set after a 700
                // ms delay, after which no further pages are requested.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.setLoadingInProgress(false);
                        mRecyclerView.setHasLoadedAllItems(true);
                    }
                }, 700);
            }
        }
    }

    @Subscribe
    public void onEvent(FollowEvent followEvent){
        Store store = followEvent.getStore();
        List<Store> storeList = adapter.getDataList();
        // contains and indexOf match by Store.equals, so the event's store need not be the listed
        // instance. Only its followed flag is copied into the listed one.
        if (storeList != null && store != null && storeList.contains(store)){
            storeList.get(storeList.indexOf(store)).setFollowed(store.isFollowed());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(FailureEvent failureEvent){
        // A failure also marks everything loaded, so paging stops until the screen is opened
        // again.
        if (mRecyclerView != null) {
            mRecyclerView.setLoadingInProgress(false);
            mRecyclerView.setHasLoadedAllItems(true);
        }
        showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, failureEvent.getMessage());
    }
}
