package org.it.itian.okani.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.OffersRecyclerAdapter;
import org.it.itian.okani.adapter.OffersViewHolder;
import org.it.itian.okani.adapter.dto.OffersSerialization;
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
import org.it.itian.okani.utl.SerializationUtil;
import org.it.unilever.paginatedrecyclerview.PaginatedRecyclerView;

/**
 * This is the fragment class which shows List of Offer's for the user's city.
 */
public class HomeFragment extends BaseFeedFragment {
    public static String HOME_FRAGMENT_KEY = "HomeScreen";

    private LoadOffersTask mtaskLoadOffers;
    private PaginatedRecyclerView mRecyclerView;
    private OfferDAO mobjOfferDAO;
    private OffersRecyclerAdapter adapter;
    private List<Offer> offerList;
    private Map mapSerializedKey = null;
    private String mstrSerializedHashKey = null;
    /** How many offers lead up to the saved keys: the copy holds that many. */
    private int mintSerializedSize = 0;
    private static String SYNC_DATA_STR = "HOME_Fragment";
    private final int SERIALIZED_LIST_LIMIT = 20;

    public static HomeFragment newInstance(Parcelable user) {
        HomeFragment myFragment = new HomeFragment();
        Bundle args = new Bundle();

        args.putParcelable(USER_ARG, user);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setSwipeToRefreshLayout(view, R.id.swipeContainer);
        mRecyclerView = (PaginatedRecyclerView) view.findViewById(R.id.recy_offers);

        mobjOfferDAO = new OfferDAO(DynamoDBManager.getMapper(), mobjUser.getHashKey());
        try {
            // Restores the cached list, last evaluated key, hash key, query and page. Any failure,
            // including a missing file, falls back to an empty list.
            OffersSerialization offersSerializationObj = (OffersSerialization) SerializationUtil.readObject(mContext, HOME_FRAGMENT_KEY);
            offerList = offersSerializationObj.getOfferList();
            mintSerializedSize = offerList.size();
            mapSerializedKey = offersSerializationObj.getLastEvaluatedKey();
            mstrSerializedHashKey = offersSerializationObj.getCurrentHashKey();
            mobjOfferDAO.setCurrentHashKey(mstrSerializedHashKey);
            mobjOfferDAO.setLasEvaluatedKey(mapSerializedKey);
            mobjOfferDAO.setQueryExpression(offersSerializationObj.getQueryExpression());
            mRecyclerView.setPage(offersSerializationObj.getPage());
        } catch (Exception e) {
            offerList = new ArrayList<Offer>();
            e.printStackTrace();
        }

        adapter = new OffersRecyclerAdapter(mContext, OffersViewHolder.HOME_MODE, mobjUser.getHashKey());
        adapter.setFooter(SYNC_DATA_STR);
        adapter.hideFooter();
        adapter.setDataList(offerList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setPaginateListener(new PaginatedRecyclerView.PaginateListener() {
            @Override
            public void loadMoreData(int page) {
                if (page == 1) {
                    mtaskLoadOffers = new LoadOffersTask(mContext, mobjOfferDAO, LoadOffersTask.LOAD_LIMITED_FOLLOWERS_OFFERS, mobjUser.getCityId());
                    mtaskLoadOffers.execute();
                } else {
                    mtaskLoadOffers = new LoadOffersTask(mContext, mobjOfferDAO, LoadOffersTask.LOAD_MORE_FOLLOWERS_OFFERS, mobjUser.getCityId());
                    mtaskLoadOffers.execute();
                }
            }
        });

        // No spinner is shown. With showProgress false, this always reloads from the start, and the
        // result replaces the cached list.
        fetchLatestUpdatedData(false);
        return view;
    }

    /**
     * Private method to reload all data from 0 index
     */
    private void reloadOffersData() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        // Shows the spinner and reloads from the start; a load still running is
        // dropped, so that its older result can't follow the reload.
        if (mtaskLoadOffers != null) {
            mtaskLoadOffers.cancel(true);
        }
        mtaskLoadOffers = new LoadOffersTask(mContext, mobjOfferDAO, LoadOffersTask.LOAD_LIMITED_FOLLOWERS_OFFERS, mobjUser.getCityId());
        mtaskLoadOffers.execute();

    }

    /**
     * Overridden method to fetch the latest offer data.
     *
     * @param showProgress
     */
    @Override
    protected void fetchLatestUpdatedData(boolean showProgress) {
        if (mtaskLoadOffers != null) {
            mtaskLoadOffers.cancel(true);
        }
        if (mSwipeRefreshLayout != null && showProgress) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        /**
         * With showProgress set and data already shown, only updates newer than the first offer are fetched;
         * otherwise the list is loaded from the start.
         */
        List<Offer> dataList = adapter.getDataList();
        // A pull-to-refresh with data present fetches only updates.
        if (showProgress && dataList.size() > 0) {
            Offer offer = dataList.get(0);
            mtaskLoadOffers = new LoadOffersTask(mContext, mobjOfferDAO, LoadOffersTask.LOAD_LATEST_FOLLOWERS_OFFERS, mobjUser.getCityId());
            mtaskLoadOffers.execute(offer.getTimeStamp());
        } else {
            mtaskLoadOffers = new LoadOffersTask(mContext, mobjOfferDAO, LoadOffersTask.LOAD_LIMITED_FOLLOWERS_OFFERS, mobjUser.getCityId());
            mtaskLoadOffers.execute();
        }
    }

    /**
     * Subscribe OnOffersLoadedEvent event to do something based on result got post loading of Offers from Cloud in Async Task.
     *
     * @param offersLoadedEvent
     */
    @Subscribe
    public void onEvent(OnOffersLoadedEvent offersLoadedEvent) {
        int loadingMode = offersLoadedEvent.getLoadingMode();
        switch (loadingMode) {
            case LoadOffersTask.LOAD_LIMITED_FOLLOWERS_OFFERS:
            case LoadOffersTask.LOAD_MORE_FOLLOWERS_OFFERS:
            case LoadOffersTask.LOAD_LATEST_FOLLOWERS_OFFERS:
                List<Offer> offers = offersLoadedEvent.getMlstOffer();
                if (offers.size() > 0) {
                    switch (loadingMode) {
                        case LoadOffersTask.LOAD_LIMITED_FOLLOWERS_OFFERS:
                            adapter.setDataList(offers);
                            mRecyclerView.setLoadingInProgress(false);
                            break;
                        case LoadOffersTask.LOAD_MORE_FOLLOWERS_OFFERS:
                            adapter.add(offers);
                            mRecyclerView.setLoadingInProgress(false);
                            break;
                        case LoadOffersTask.LOAD_LATEST_FOLLOWERS_OFFERS:
                            adapter.setDataList(offers);
                            mRecyclerView.setLoadingInProgress(false);
                            break;
                    }
                    mRecyclerView.setHasLoadedAllItems(false);
                    //serialize data for offline use
                    int adapterSize = adapter.getDataList().size();
                    final List<Offer> serializedList;
                    // Lists of up to 20 offers are saved together with the DAO's current last key,
                    // hash key and their size. Longer lists save only as many offers as when those
                    // keys were saved, so that paging goes on after the last one; for example, 10,
                    // 20 then 30 offers write items 0 to 19, and 2, 12 then 22 write items 0 to 11.
                    if (adapterSize > 0 && adapterSize <= SERIALIZED_LIST_LIMIT) {
                        mapSerializedKey = mobjOfferDAO.getLasEvaluatedKey();
                        mstrSerializedHashKey = mobjOfferDAO.getCurrentHashKey();
                        mintSerializedSize = adapterSize;
                        serializedList = adapter.getDataList();

                    } else {
                        serializedList = new ArrayList<>(adapter.getDataList().subList(0, mintSerializedSize));
                    }
                    serializeListToFile(serializedList, mapSerializedKey);

                } else {
                    if (loadingMode != LoadOffersTask.LOAD_LATEST_FOLLOWERS_OFFERS) {
                        mRecyclerView.setLoadingInProgress(false);
                        mRecyclerView.setHasLoadedAllItems(true);
                    } else {
                        //In case of no data fetched when fetching updates and
                        // our local storage is holding offer data then it will show the last row of list as a loading progress bar.
                        mRecyclerView.setHasLoadedAllItems(false);
                    }
                    // An empty first page clears the list and deletes the cache so that old offers
                    // are not shown offline.
                    if (loadingMode == LoadOffersTask.LOAD_LIMITED_FOLLOWERS_OFFERS) {
                        adapter.setDataList(offers);
                        SerializationUtil.removeFile(mContext, HOME_FRAGMENT_KEY);
                    }
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Subscribe FavouriteEvent to make sure whether we have changed favourite flag of any
     * objects. It will keep both list i.e. whether it is located in home tab or explore tab
     *
     * @param favouriteEvent
     */
    @Override
    @Subscribe
    public void onEvent(FavouriteEvent favouriteEvent) {
        Offer offerObj = favouriteEvent.getOffer();
        List<Offer> offerList = adapter.getDataList();
        //Update offer Fav variable if it is existing in our Adapter reference list
        if (offerList != null && offerObj != null) {
            int pos = offerList.indexOf(offerObj);
            if (pos != -1) {
                // The cache is rewritten with the offers that lead up to the last saved keys.
                offerList.get(pos).setFavourite(offerObj.isFavourite());
                adapter.notifyDataSetChanged();
                /** serialize data, so that it is accessible in offline mode later on*/
                serializeListToFile(new ArrayList<>(offerList.subList(0, mintSerializedSize)),mapSerializedKey);
            }

        }
    }
    /**
     * Subscribe FollowEvent to make sure wheather we have changed Follow flag of any
     * store objects from any of the tabs. It will keep both list i.e. whether it is located in home tab or explore tab
     *
     * @param followEvent
     */
    @Override
    @Subscribe
    public void onEvent(FollowEvent followEvent) {
        Store storeObj = followEvent.getStore();
        if (storeObj != null) {
            // A follow change reloads the list from the start instead of patching each offer.
            reloadOffersData();
        }
    }

    /**
     * Subscribe OnSyncDataEvent to show loading SyncEvent Loading in the Recycler View
     * @param syncDataEvent
     */
    @Subscribe
    public void onEvent(SyncDataEvent syncDataEvent) {
        if (syncDataEvent.getMessage().equalsIgnoreCase(SYNC_DATA_STR)) {
            if (mRecyclerView != null) {
                adapter.hideFooter();
                mRecyclerView.setHasLoadedAllItems(false);
                // Steps the page back by one so that onLoadMore retries the same page.
                mRecyclerView.setPage(mRecyclerView.getPage() - 1);
                mRecyclerView.onLoadMore();
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Subscribe OnCityChangedEvent to update our list in case of when we change city
     * @param onCityChangedEvent
     */
    @Subscribe
    public void onEvent(OnCityChangedEvent onCityChangedEvent) {
        City city = onCityChangedEvent.getCity();
        if (city != null) {
            // Loads for the new city start from an empty list.
            mobjUser.setCityId(city.getId());
            if (adapter != null) {
                adapter.setDataList(new ArrayList<Offer>());

            }
            reloadOffersData();
        }
    }

    /**
     * Method used to show the last RecyclerView hide loading
     * bar as we fail to fetch any data.
     * @param failureEvent
     */
    @Subscribe
    public void onEvent(FailureEvent failureEvent) {
        if (mRecyclerView != null) {
            mRecyclerView.setLoadingInProgress(false);
            // Paging stops after a failure and the footer offers a retry.
            mRecyclerView.setHasLoadedAllItems(true);
            adapter.showFooter();
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * private method to update our serialized file.
     * @param listToSave
     * @param lastEvaluatedKey
     */
    private void serializeListToFile(List listToSave, Map lastEvaluatedKey){
        try {
            // The page and the query are stored with the list so that paging resumes from them on
            // the next launch.
            OffersSerialization offerSerializationObj = new OffersSerialization(listToSave, lastEvaluatedKey,mstrSerializedHashKey);
            offerSerializationObj.setPage(mRecyclerView.getPage());
            offerSerializationObj.setQueryExpression(mobjOfferDAO.getQueryExpression());
            SerializationUtil.writeObject(mContext, HOME_FRAGMENT_KEY, offerSerializationObj);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
