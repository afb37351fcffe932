/*
 * Shows one store's profile: a cover image, a header built from the store, and its offers in a
 * paginated list that grows page by page and refreshes on swipe. Offer loads run in LoadOffersTask
 * with the store id and the user's city, and they come back over EventBus as OnOffersLoadedEvent.
 * The event's loading mode decides whether a result replaces, extends or refreshes the adapter's
 * list. A FailureEvent stops paging and shows the adapter's footer; a SyncDataEvent carrying
 * SYNC_DATA_STR hides the footer and asks for a page again. Floating buttons open phone and
 * address sheets or MessagingActivity, and an intent flag can open messaging at once.
 */
package org.it.itian.okani.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.StoreRecyclerAdapter;
import org.it.itian.okani.customViews.CustomFontTextView;
import org.it.itian.okani.customViews.StoreAddressBottomSheetDialog;
import org.it.itian.okani.customViews.StorePhonesBottomSheetDialog;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.enums.MessageState;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnOffersLoadedEvent;
import org.it.itian.okani.events.SyncDataEvent;
import org.it.itian.okani.service.LoadOffersTask;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

public class StoreProfileActivity extends BaseActivity {
    private StoreRecyclerAdapter adapter;
    private Store mobjStore;
    private OfferDAO mobjOfferDAO;
    /**
     * Tag handed to the adapter as its footer; a SyncDataEvent is acted on only when its message
     * equals this value, ignoring case.
     */
    private static String SYNC_DATA_STR = "STORE_ACTIVITY";

    private AppBarLayout mlayoutAppbar;
    private PaginatedRecyclerView mRecyclerView;
    private FloatingActionButton phoneFab;
    private FloatingActionButton addressFab;
    private FloatingActionButton messageFab;
    private FloatingActionMenu storeMenu;
    private CoordinatorLayout mlayoutCoordinator;
    private CustomFontTextView txtHeaderStoreName;
    private ImageView imvStoreCover;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Boolean intent extra; when it is true, MessagingActivity for this store opens as soon as the
     * profile is created.
     */
    public static String MESSAGING_REQ = "IS_NEW_MESSAGE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_profile);
        setAppToolBar(R.id.app_toolbar, false);

        // Registered in onCreate and unregistered in onDestroy; the onEvent methods receive offer,
        // sync and failure events only between these two calls.
        EventBus.getDefault().register(this);

        mlayoutCoordinator = (CoordinatorLayout) findViewById(R.id.layout_coordinator);
        mlayoutAppbar = (AppBarLayout) findViewById(R.id.appbar);
        storeMenu = (FloatingActionMenu) findViewById(R.id.menu_fab);
        phoneFab = (FloatingActionButton) findViewById(R.id.fab_phone);
        addressFab = (FloatingActionButton) findViewById(R.id.fab_address);
        messageFab = (FloatingActionButton) findViewById(R.id.fab_message);
        // The store is used without a null check for the header, the cover, the offer queries and
        // every button, so the intent must carry it under STORE_ARG.
        mobjStore = getIntent().getParcelableExtra(STORE_ARG);

        imvStoreCover = (ImageView) findViewById(R.id.imv_store_cover);
        txtHeaderStoreName = (CustomFontTextView) findViewById(R.id.txt_header_store_name);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        mRecyclerView = (PaginatedRecyclerView) findViewById(R.id.recy_offers);

        // The DAO is built once with the user's hash key and is shared by every LoadOffersTask
        // started from this activity.
        mobjOfferDAO = new OfferDAO(DynamoDBManager.getMapper(),mobjUser.getHashKey());

        adapter = new StoreRecyclerAdapter(this,mobjUser.getHashKey());
        adapter.setHeader(mobjStore);
        // The footer is created with the sync tag but stays hidden until the FailureEvent handler
        // shows it.
        adapter.setFooter(SYNC_DATA_STR);
        adapter.hideFooter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
            @Override
            public void loadMoreData(int page) {
                // Page 1 loads the first limited batch, which replaces the list; any later page,
                // such as 2 or 3, loads more offers, which are appended.
                if (page == 1)
                    new LoadOffersTask(getApplicationContext(), mobjOfferDAO, LoadOffersTask.LOAD_LIMITED_STORE_OFFERS, mobjUser.getCityId())
                            .execute(mobjStore.getId());
                else
                    new LoadOffersTask(getApplicationContext(), mobjOfferDAO, LoadOffersTask.LOAD_MORE_STORE_OFFERS, mobjUser.getCityId())
                            .execute(mobjStore.getId());
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2,
                R.color.gplus_color_3, R.color.gplus_color_4);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchLatestUpdatedData();
                    }
                }
        );

        // The cover URL is built by getCoverImageFullPath from OkaniApplication.IMAGE_URL_CONTXT,
        // and Picasso loads it into the header image.
        Picasso.with(getApplicationContext())
                .load(mobjStore.getCoverImageFullPath(
                        OkaniApplication.IMAGE_URL_CONTXT))
                .into(imvStoreCover);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        phoneFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bottom sheet receives the store through newInstance, and both sheets are
                // shown under the same "Dialog" tag.
                StorePhonesBottomSheetDialog.newInstance(mobjStore)
                        .show(getSupportFragmentManager(), "Dialog");
            }
        });

        addressFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreAddressBottomSheetDialog.newInstance(mobjStore).show(getSupportFragmentManager(), "Dialog");
            }
        });
        messageFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(getApplicationContext(), MessagingActivity.class);
                messageIntent.putExtra(MessagingActivity.STORE_ARG, (Parcelable) mobjStore);
                startActivity(messageIntent);
                // Closes the floating menu without animation once messaging has been started.
                storeMenu.close(false);
            }
        });
        storeMenu.setClosedOnTouchOutside(true);        // Give the ability to close Menu when touch on out the menu

        boolean isMesageReq = getIntent().getBooleanExtra(MESSAGING_REQ,false);

        // Messaging opens on top of the profile, so Back from messaging lands on this store.
        if(isMesageReq){
            Intent messageIntent = new Intent(getApplicationContext(), MessagingActivity.class);
            messageIntent.putExtra(MessagingActivity.STORE_ARG, (Parcelable) mobjStore);
            startActivity(messageIntent);
        }
    }

    /**
     * Runs on swipe refresh. The first adapter item is taken as the newest offer, and its
     * timestamp is passed as the second task argument in LOAD_LATEST mode. With an empty list
     * there is no timestamp to pass, so the first limited page is loaded instead, as on first
     * display.
     */
    private void fetchLatestUpdatedData(){
        List<Offer> offerList = adapter.getDataList();
        if (offerList.size() > 0) {
            Offer latestOffer = offerList.get(0);
            new LoadOffersTask(getApplicationContext(), mobjOfferDAO, LoadOffersTask.LOAD_LATEST_STORE_OFFERS, mobjUser.getCityId())
                    .execute(mobjStore.getId(), latestOffer.getTimeStamp());
        } else {
            new LoadOffersTask(getApplicationContext(), mobjOfferDAO, LoadOffersTask.LOAD_LIMITED_STORE_OFFERS, mobjUser.getCityId())
                    .execute(mobjStore.getId());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // This method will be called when OnOffersLoadedEvent is posted
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(OnOffersLoadedEvent offersLoadedEvent) {
        // The mode tells which request this result answers and so how the list is changed.
        int loadingMode = offersLoadedEvent.getLoadingMode();
        List<Offer> downloadedSection = offersLoadedEvent.getMlstOffer();
        // A non-empty result replaces the list in limited mode and extends it in more mode. In
        // latest mode it replaces the list and reopens paging.
        if (downloadedSection.size() > 0) {
            switch (loadingMode) {
                case LoadOffersTask.LOAD_LIMITED_STORE_OFFERS:
                    adapter.setDataList(downloadedSection);
                    mRecyclerView.setLoadingInProgress(false);
                    break;
                case LoadOffersTask.LOAD_MORE_STORE_OFFERS:
                    adapter.add(downloadedSection);
                    mRecyclerView.setLoadingInProgress(false);
                    break;
                case LoadOffersTask.LOAD_LATEST_STORE_OFFERS:
                    // The older offers follow the newer ones again, even after the end was reached:
                    // the list is open before the data changes, so that Paginate's check asks for them.
                    mRecyclerView.setLoadingInProgress(false);
                    mRecyclerView.setHasLoadedAllItems(false);
                    adapter.setDataList(downloadedSection);
                    break;
                default:
                    break;
            }
        } else if (loadingMode == LoadOffersTask.LOAD_LIMITED_STORE_OFFERS || loadingMode == LoadOffersTask.LOAD_MORE_STORE_OFFERS)
            // Short delay before marking all items as loaded
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For an empty first or later page, paging is closed 200 ms later so the list
                    // stops asking for pages. An empty latest refresh only reopens paging and
                    // keeps the current list.
                    mRecyclerView.setLoadingInProgress(false);
                    mRecyclerView.setHasLoadedAllItems(true);
                }
            }, 200);
        else if (loadingMode == LoadOffersTask.LOAD_LATEST_STORE_OFFERS)
            mRecyclerView.setHasLoadedAllItems(false);
        // Stop the refreshing indicator
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    // This method will be called when SyncDataEvent is posted
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(SyncDataEvent syncDataEvent) {
        // Only sync events carrying this activity's tag are handled.
        if (syncDataEvent.getMessage().equalsIgnoreCase(SYNC_DATA_STR)) {
            // Paging must be reopened before onLoadMore, because the failure handler marked all
            // items as loaded; the page number is stepped back by one before the load is
            // requested.
            if (mRecyclerView != null) {
                adapter.hideFooter();
                mRecyclerView.setHasLoadedAllItems(false);
                mRecyclerView.setPage(mRecyclerView.getPage() - 1);
                mRecyclerView.onLoadMore();
            }
            // The refresh spinner is stopped here too, since a retry can follow a failed swipe
            // refresh.
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // This method will be called when FailureEvent is posted
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(FailureEvent failureEvent) {
        // A failed load closes paging, so the list stops requesting pages, and the footer with the
        // sync tag is shown; paging resumes only through the SyncDataEvent handler.
        if (mRecyclerView != null) {
            mRecyclerView.setLoadingInProgress(false);
            mRecyclerView.setHasLoadedAllItems(true);
            adapter.showFooter();
        }
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
        // The snackbar shows the message carried by the failure event.
        showMessageOnSnackbar(mlayoutCoordinator, MessageState.FAILURE, failureEvent.getMessage());
    }


    /**
     * Fades a view as the app bar collapses: its alpha is one minus the collapsed fraction of the
     * app bar's total scroll range.
     */
    public class FadingViewOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        private View mView;

        public FadingViewOffsetListener(View view) {
            mView = view;
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Example: with a 200 px range and an offset of -50, the fraction is 50/200 = 0.25 and
            // the alpha becomes 0.75; at -200 the alpha is 0.
            int absVerticalOffset = Math.abs(verticalOffset);
            float scrollRange = appBarLayout.getTotalScrollRange();
            float halfVerticalOffset = absVerticalOffset / 2;

            if (scrollRange >= halfVerticalOffset) {
                float fraction = absVerticalOffset / scrollRange;
                // Clamping keeps the alpha between 0 and 1 even if the offset exceeds the range.
                fraction = Math.max(0f, Math.min(1f, fraction));
                ViewCompat.setAlpha(mView, 1f - fraction);
            }
        }
    }
}
