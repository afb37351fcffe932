/*
 * Shows the user's stores in a paginated list. The list's paginate listener starts a
 * LoadStoresTask for each page, and the task's result returns over the event bus to onEvent, which
 * fills the adapter and clears the loading flag. Page 1 uses the filtered mode and later pages use
 * the load-more mode, so onEvent can tell a reset from an append. The activity is registered on
 * the bus from onCreate to onDestroy, and results only arrive in that window.
 */
package org.it.itian.okani.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.StoresRecyclerAdapter;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.StoreDAO;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.OnStoresLoadedEvent;
import org.it.itian.okani.service.LoadStoresTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

public class StoresActivity extends BaseActivity {
	private PaginatedRecyclerView mRecycler;
	private StoresRecyclerAdapter mAdapter;
	/**
	 * Built with the same user hash key as the adapter and handed to every load task, so all pages
	 * query the same user's stores.
	 */
	private StoreDAO mobjStoreDAO;
	private CustomFontTextView nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores);
		// Register only if not already registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Make the window fill the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRecycler = (PaginatedRecyclerView) findViewById(R.id.recyc_stores);
		nextBtn = (CustomFontTextView)findViewById(R.id.btn_next);
		// mobjUser is inherited from BaseActivity and must already be set here, because its hash
		// key is read for both the adapter and the DAO.
		mAdapter = new StoresRecyclerAdapter(this, mobjUser.getHashKey());
		mobjStoreDAO = new StoreDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
		mRecycler.setAdapter(mAdapter);

		mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		mRecycler.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
			@Override
			public void loadMoreData(int page) {
				// onEvent accepts only these two modes.
				if (page == 1)
					new LoadStoresTask(getApplicationContext(), mobjStoreDAO, LoadStoresTask.LOAD_FILTERED_STORES).execute();
				else
					new LoadStoresTask(getApplicationContext(), mobjStoreDAO, LoadStoresTask.LOAD_MORE_FILTERED_STORES).execute();
			}
		}, true);

		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Closing the activity is all the next button does.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(final OnStoresLoadedEvent storesLoadedEvent) {
		int loadingMode = storesLoadedEvent.getLoadingMode();
		if (loadingMode == LoadStoresTask.LOAD_FILTERED_STORES || loadingMode == LoadStoresTask.LOAD_MORE_FILTERED_STORES) {
			List<Store> storesList = storesLoadedEvent.getStores();
			if (storesList.size() > 0) {
				// The first page replaces the adapter's list; each next page is added.
				if (loadingMode == LoadStoresTask.LOAD_MORE_FILTERED_STORES)
					mAdapter.add(storesList);
				else
					mAdapter.setDataList(storesList);
				// Clearing the flag once the adapter holds the new page lets the list ask for
				// another page.
				mRecycler.setLoadingInProgress(false);
			} else {
				// An empty page means there are no more stores. After 700 ms the loading flag is
				// cleared and the list is marked as having loaded all items.
				Handler handler = new Handler();
	            handler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	mRecycler.setLoadingInProgress(false);
	    				mRecycler.setHasLoadedAllItems(true);
	                }
	            }, 700);
			}
		}
	}
}
