/*
 * Fetches a list of offers in one of fourteen loading modes and posts it on the default EventBus.
 * On success it posts an OnOffersLoadedEvent tagged with the mode; on failure it posts a
 * FailureEvent carrying the message. Before querying, callToExecute makes sure the
 * application-wide general store and city list are cached, loading each from DynamoDB only when
 * the cached value is null. It also copies the store's first and last offer hash keys into the
 * DAO. onSuccess reads the list that callToExecute left in mlstOffers, so the posted list is
 * whatever the matched mode produced.
 */
package org.it.itian.okani.service;

import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.CityDAO;
import org.it.itian.okani.database.dao.OfferDAO;
import org.it.itian.okani.database.dao.StoreDAO;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnOffersLoadedEvent;

public class LoadOffersTask extends BaseAWSCallTask
{
    
    public static final int LOAD_LIMITED_RANDOM_OFFERS = 0;
    
    public static final int LOAD_LIMITED_STORE_OFFERS = 1;
    
    public static final int LOAD_LIMITED_FOLLOWERS_OFFERS = 2;
    
    public static final int LOAD_FILTERED_OFFERS = 3;
    
    public static final int LOAD_MORE_RANDOM_OFFERS = 4;
    
    public static final int LOAD_MORE_STORE_OFFERS = 5;
    
    public static final int LOAD_MORE_FOLLOWERS_OFFERS = 6;
    
    public static final int LOAD_MORE_FILTERED_OFFERS = 7;
    
    public static final int LOAD_LIMITED_FAVOURITE_OFFERS = 8;
    
    public static final int LOAD_MORE_FAVOURITE_OFFERS = 9;
    
    public static final int LOAD_LATEST_RANDOM_OFFERS = 10;
    
    public static final int LOAD_LATEST_FOLLOWERS_OFFERS = 11;
    
    public static final int LOAD_LATEST_STORE_OFFERS = 12;
    
    public static final int LOAD_SINGLE_OFFER = 13;
    
    /**
     * City passed to most queries; the four generic more modes and LOAD_SINGLE_OFFER do not use
     * it.
     */
    private int mintCityId = -1;
    
    /**
     * Supplied by the caller. loadMoreOffers takes no arguments, so the more modes depend on
     * whatever this same DAO instance kept from an earlier query.
     */
    OfferDAO mobjOfferDAO;
    
    List<Offer> mlstOffers;
    
    private int mLoadingMode;
    
    /**
     * loadingMode is expected to be one of the constants above; cityId is stored as given.
     */
    public LoadOffersTask(Context context, OfferDAO offerDAO, int loadingMode, int cityId)
    {
        super(context);
        mobjOfferDAO = offerDAO;
        mLoadingMode = loadingMode;
        mintCityId = cityId;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        // When no general store is cached, it is loaded and cached here. If that load returns
        // null, the DAO's hash key bounds are not set on this run.
        if (OkaniApplication.getGeneralStore() == null)
        {
            Store store = StoreDAO.loadGeneralStore(DynamoDBManager.getMapper());
            if (store != null)
            {
                OkaniApplication.setGeneralStore(store);
                mobjOfferDAO.setFirstHashKey(store.getFirstOfferHash());
                mobjOfferDAO.setLastOfferHashKey(store.getLastOfferHash());
            }
        }
        else
        {
            // With a cached store, its hash keys are still copied on every run, so each new DAO
            // instance gets them too.
            Store store = OkaniApplication.getGeneralStore();
            mobjOfferDAO.setFirstHashKey(store.getFirstOfferHash());
            mobjOfferDAO.setLastOfferHashKey(store.getLastOfferHash());    
        }
        // The city list is loaded only while the cache is null, and a null result is stored as is,
        // so the next run tries again.
        if (OkaniApplication.getCities() == null)
        {
            List<City> cityList = CityDAO.getCityList(DynamoDBManager.getMapper());
            OkaniApplication.setCities(cityList);
        }
        // The params each mode needs differ. Mode 1 takes a store id, 3 a name, and 10 and 11 a
        // timestamp. Mode 12 takes a store id then a timestamp, and 13 a hash key then a range
        // key. The other modes read no params. A mode outside 0 to 13 matches no case and leaves
        // mlstOffers unset.
        switch (mLoadingMode)
        {
            case LOAD_LIMITED_RANDOM_OFFERS:
                mlstOffers = mobjOfferDAO.findOffers(mintCityId);
                break;
            // Modes 4, 5, 6 and 7 all fall through to one paging call; favourites paging has its
            // own call below.
            case LOAD_MORE_RANDOM_OFFERS:
            case LOAD_MORE_STORE_OFFERS:
            case LOAD_MORE_FOLLOWERS_OFFERS:
            case LOAD_MORE_FILTERED_OFFERS:
                mlstOffers = mobjOfferDAO.loadMoreOffers();
                break;
            case LOAD_LIMITED_STORE_OFFERS:
                String storeId = params[0];
                mlstOffers = mobjOfferDAO.findOffersOfStore(storeId, mintCityId);
                break;
            case LOAD_LIMITED_FOLLOWERS_OFFERS:
                mlstOffers = mobjOfferDAO.findOffersOfUserFollowedStores(mintCityId);
                break;
            case LOAD_FILTERED_OFFERS:
                String offerName = params[0];
                mlstOffers = mobjOfferDAO.findOffersByName(offerName, mintCityId);
                break;
            case LOAD_LIMITED_FAVOURITE_OFFERS:
                mlstOffers = mobjOfferDAO.findOffersOfUserFavourites(mintCityId);
                break;
            case LOAD_MORE_FAVOURITE_OFFERS:
                mlstOffers = mobjOfferDAO.loadMoreUserFavouritesOffers(mintCityId);
                break;
            case LOAD_LATEST_RANDOM_OFFERS:
                String latestOfferTimeStamp = params[0];
                mlstOffers = mobjOfferDAO.findLatestOffers(latestOfferTimeStamp, mintCityId);
                break;
            case LOAD_LATEST_FOLLOWERS_OFFERS:
                latestOfferTimeStamp = params[0];
                mlstOffers = mobjOfferDAO.findLatestOffersOfUserFollowedStores(latestOfferTimeStamp, mintCityId);
                break;
            case LOAD_LATEST_STORE_OFFERS:
                String selectedStore = params[0];
                latestOfferTimeStamp = params[1];
                mlstOffers = mobjOfferDAO.findLatestOffersOfStore(selectedStore, latestOfferTimeStamp, mintCityId);
                break;
            case LOAD_SINGLE_OFFER:
                String hashKey = params[0];
                String rangeKey = params[1];
                mlstOffers = mobjOfferDAO.loadOffer(hashKey, rangeKey);
                break;
        }
        
    }
    
    @Override
    protected void onSuccess()
    {
        // A cancelled task posts nothing, so subscribers receive no event at all for it.
        if (!isCancelled())
        {
            EventBus.getDefault().post(new OnOffersLoadedEvent(mlstOffers, mLoadingMode));
        }
        else
        {
            System.out.println("Canceled Request");
        }
        
    }
    
    @Override
    protected void onFailure(String failureMessage)
    {
        // The event carries no loading mode, so a subscriber cannot tell from it which query
        // failed.
        EventBus.getDefault().post(new FailureEvent(failureMessage));
    }
}
