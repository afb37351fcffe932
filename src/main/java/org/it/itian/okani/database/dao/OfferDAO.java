package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.database.connection.CustomDynamoDBQueryExpression;
import org.it.itian.okani.database.orm.Favourites;
import org.it.itian.okani.database.orm.Offer;
import org.it.itian.okani.database.orm.Store;

/**
 * Offer queries for one user, page by page. Offers are kept under numbered hash keys (buckets)
 * from the general store's firstOfferHash to its lastOfferHash, newer offers under higher numbers
 * and, inside a bucket, ordered by their time stamp. A feed walks the buckets from the last one
 * down, newest offer first; a store's offers come from the StoreId-TimeStamp index instead. Each
 * "find" call starts a list and each "load more" call gives the next page of the last list, an
 * empty one at its end. Returned offers carry their store, with the user's follow flag, and the
 * user's favourite flag.
 */
public class OfferDAO {
    /**
     * On this index StoreId is the hash key, so a store's offers form one partition with no
     * buckets to walk.
     */
    public static final String STORE_INDEX = "StoreId-TimeStamp-index";
    private static final int PAGE_SIZE = 10;

    private DynamoDBMapper mobjMapper;
    private String mstrUserId;
    private String mstrFirstHashKey;
    /**
     * Until this is set, bucket-walking lists start with a null position and return an empty first
     * page.
     */
    private String mstrLastOfferHashKey;
    /**
     * Where the list stands: the bucket, the store id (index query) or the user id (favourites);
     * null once the last page was given.
     */
    private String mstrCurrentHashKey;
    private Map<String, AttributeValue> mmapLastEvaluatedKey;
    private CustomDynamoDBQueryExpression<Offer> mobjQueryExpression;

    public OfferDAO(DynamoDBMapper mapper, String userId) {
        mobjMapper = mapper;
        mstrUserId = userId;
    }

    public List<Offer> findOffers(int cityId) {
        return startQuery(cityQuery(null, cityId), mstrLastOfferHashKey);
    }

    public List<Offer> findOffersOfStore(String storeId, int cityId) {
        return startQuery(cityQuery(STORE_INDEX, cityId), storeId);
    }

    public List<Offer> findOffersOfUserFollowedStores(int cityId) {
        CustomDynamoDBQueryExpression<Offer> queryExpression = followedStoresQuery(cityId);
        // With no followed store, the null position ends the list before readPage touches the null
        // query.
        return startQuery(queryExpression, queryExpression == null ? null : mstrLastOfferHashKey);
    }

    /**
     * Offers whose description contains the name (case-sensitive); all of them for a null or
     * empty name.
     */
    public List<Offer> findOffersByName(String name, int cityId) {
        CustomDynamoDBQueryExpression<Offer> queryExpression = cityQuery(null, cityId);
        if (name != null && !name.isEmpty()) {
            // A query filter is applied after items are read, so a filtered round can return fewer
            // offers than asked. readPage keeps querying to fill the page.
            queryExpression.addQueryFilter("Description", ComparisonOperator.CONTAINS, new AttributeValue(name));
        }
        return startQuery(queryExpression, mstrLastOfferHashKey);
    }

    /**
     * No time stamp bound: the page ends only on size or at the list's end.
     */
    public List<Offer> loadMoreOffers() {
        return readPage(null);
    }

    public List<Offer> findLatestOffers(String timeStamp, int cityId) {
        return findLatest(cityQuery(null, cityId), mstrLastOfferHashKey, timeStamp);
    }

    public List<Offer> findLatestOffersOfUserFollowedStores(String timeStamp, int cityId) {
        CustomDynamoDBQueryExpression<Offer> queryExpression = followedStoresQuery(cityId);
        // With no followed store the result is empty, so findLatest puts the previous list back.
        return findLatest(queryExpression, queryExpression == null ? null : mstrLastOfferHashKey, timeStamp);
    }

    public List<Offer> findLatestOffersOfStore(String storeId, String timeStamp, int cityId) {
        return findLatest(cityQuery(STORE_INDEX, cityId), storeId, timeStamp);
    }

    public List<Offer> findOffersOfUserFavourites(int cityId) {
        // The favourites list does not use a query expression. The user id in the position only
        // marks that the list is not finished.
        mobjQueryExpression = null;
        mstrCurrentHashKey = mstrUserId;
        mmapLastEvaluatedKey = null;
        return loadMoreUserFavouritesOffers(cityId);
    }

    /**
     * Next page of the user's favourites (latest key first) that are offers of the city.
     */
    public List<Offer> loadMoreUserFavouritesOffers(int cityId) {
        List<Offer> lstOffers = new ArrayList<>();
        // Loops until at least one offer of the city is found, because a whole favourites page may
        // point at deleted offers or other cities. A page can still hold fewer than PAGE_SIZE
        // offers.
        while (mstrCurrentHashKey != null && lstOffers.isEmpty()) {
            QueryResultPage<Favourites> page = mobjMapper.queryPage(Favourites.class,
                    new DynamoDBQueryExpression<Favourites>()
                            .withHashKeyValues(new Favourites(mstrUserId, null))
                            .withScanIndexForward(false)
                            .withExclusiveStartKey(mmapLastEvaluatedKey)
                            .withLimit(PAGE_SIZE));
            List<Object> lstKeys = new ArrayList<>();
            for (Favourites favourite : page.getResults()) {
                // Only the first colon splits, so colons inside the time stamp stay in the range
                // key.
                String[] aryKey = favourite.getOfferId().split(":", 2);
                lstKeys.add(new Offer(aryKey[0], aryKey[1]));
            }
            Map<Offer, Offer> mapLoaded = new HashMap<>();
            // batchLoad groups its results by table and does not keep the request order. Each key
            // is looked up below to restore the favourites' order, which needs Offer equality to
            // follow the key attributes.
            List<Object> lstLoaded = lstKeys.isEmpty() ? null : mobjMapper.batchLoad(lstKeys).get("Offer");
            if (lstLoaded != null) {
                for (Object offer : lstLoaded) {
                    mapLoaded.put((Offer) offer, (Offer) offer);
                }
            }
            for (Object key : lstKeys) {
                Offer offer = mapLoaded.get(key);
                // Favourites whose offer is gone, or is in another city, are skipped.
                if (offer != null && offer.getCityId() == cityId) {
                    lstOffers.add(offer);
                }
            }
            mmapLastEvaluatedKey = copyKey(page.getLastEvaluatedKey());
            if (mmapLastEvaluatedKey == null) {
                mstrCurrentHashKey = null;
            }
        }
        setStoresAndFlags(lstOffers);
        return lstOffers;
    }

    /**
     * @return the offer with this key in a list, or an empty list when there is none.
     */
    public List<Offer> loadOffer(String hashKey, String rangeKey) {
        List<Offer> lstOffers = new ArrayList<>();
        Offer offer = mobjMapper.load(Offer.class, hashKey, rangeKey);
        if (offer != null) {
            lstOffers.add(offer);
            // Flags are looked up only when the offer exists, since setStoresAndFlags skips empty
            // lists anyway.
            setStoresAndFlags(lstOffers);
        }
        return lstOffers;
    }

    /**
     * The main photo's URL: image context + the store's images folder + "/" + the photo name.
     */
    public static String getImagePath(Offer offer) {
        Store store = offer.getStore();
        if (store != null && store.getImagesFolderName() != null && !store.getImagesFolderName().isEmpty()) {
            // For example, folder "s1" and photo "a.jpg" give the image context + "s1/a.jpg". With
            // no folder, the photo name follows the context directly.
            return OkaniApplication.IMAGE_URL_CONTXT + store.getImagesFolderName() + "/" + offer.getMainPhoto();
        }
        return OkaniApplication.IMAGE_URL_CONTXT + offer.getMainPhoto();
    }

    private CustomDynamoDBQueryExpression<Offer> cityQuery(String indexName, int cityId) {
        // No hash key yet: readPage sets it before each query, as the bucket changes.
        CustomDynamoDBQueryExpression<Offer> queryExpression = new CustomDynamoDBQueryExpression<>(null, indexName, false);
        // The city test is a query filter, not a key condition, so pages are filled over several
        // rounds.
        queryExpression.addQueryFilter("CityId", ComparisonOperator.EQ,
                new AttributeValue().withN(String.valueOf(cityId)));
        return queryExpression;
    }

    /**
     * @return the city's offers of the stores the user follows, or null when the user follows
     * none.
     */
    private CustomDynamoDBQueryExpression<Offer> followedStoresQuery(int cityId) {
        List<AttributeValue> lstStoreIds = new ArrayList<>();
        for (String storeId : FollowsDAO.getFollowedStoreIds(mobjMapper, mstrUserId)) {
            lstStoreIds.add(new AttributeValue(storeId));
        }
        if (lstStoreIds.isEmpty()) {
            return null;
        }
        CustomDynamoDBQueryExpression<Offer> queryExpression = cityQuery(null, cityId);
        queryExpression.addQueryFilter("StoreId", ComparisonOperator.IN,
                lstStoreIds.toArray(new AttributeValue[lstStoreIds.size()]));
        return queryExpression;
    }

    private List<Offer> startQuery(CustomDynamoDBQueryExpression<Offer> queryExpression, String hashKey) {
        mobjQueryExpression = queryExpression;
        mstrCurrentHashKey = hashKey;
        mmapLastEvaluatedKey = null;
        return readPage(null);
    }

    /**
     * Starts the list at its newest offer and gives the offers newer than the time stamp; the
     * next pages go on with the older ones. With no newer offer the previous list is left as it
     * was.
     */
    private List<Offer> findLatest(CustomDynamoDBQueryExpression<Offer> queryExpression, String hashKey,
                                   String timeStamp) {
        // The open list is kept so that a refresh finding nothing new does not lose the place
        // already scrolled to.
        CustomDynamoDBQueryExpression<Offer> objOldQuery = mobjQueryExpression;
        String strOldHashKey = mstrCurrentHashKey;
        Map<String, AttributeValue> mapOldKey = mmapLastEvaluatedKey;
        mobjQueryExpression = queryExpression;
        mstrCurrentHashKey = hashKey;
        mmapLastEvaluatedKey = null;
        List<Offer> lstOffers = readPage(timeStamp);
        if (lstOffers.isEmpty()) {
            mobjQueryExpression = objOldQuery;
            mstrCurrentHashKey = strOldHashKey;
            mmapLastEvaluatedKey = mapOldKey;
        }
        return lstOffers;
    }

    /**
     * Reads up to a page from where the list stands, going down to the previous bucket whenever
     * one is done. With newerThan set, the first offer not newer than it ends the page, and the
     * list then stands just after the last offer given.
     */
    private List<Offer> readPage(String newerThan) {
        List<Offer> lstOffers = new ArrayList<>();
        boolean blnOlderReached = false;
        // Stops on an offer not newer than newerThan, at the end of the list, or once the page is
        // full.
        while (!blnOlderReached && mstrCurrentHashKey != null && lstOffers.size() < PAGE_SIZE) {
            mobjQueryExpression.setHashKeyValues(hashKeyValues(mstrCurrentHashKey));
            QueryResultPage<Offer> page = mobjMapper.queryPage(Offer.class,
                    mobjQueryExpression.toQueryExpression(mmapLastEvaluatedKey, PAGE_SIZE - lstOffers.size()));
            Offer objLastTaken = null;
            for (Offer offer : page.getResults()) {
                // Time stamps compare as strings, so they must sort in time order, which needs a
                // fixed-width format. An equal stamp counts as not newer.
                if (newerThan != null && offer.getTimeStamp().compareTo(newerThan) <= 0) {
                    blnOlderReached = true;
                    break;
                }
                lstOffers.add(offer);
                objLastTaken = offer;
            }
            if (blnOlderReached) {
                // If no offer was taken in this round, the key stays where the round started.
                if (objLastTaken != null) {
                    // The next page resumes right after the last offer given, so the older offer
                    // that stopped this page comes first.
                    mmapLastEvaluatedKey = keyOf(objLastTaken);
                }
            } else if (page.getLastEvaluatedKey() != null) {
                mmapLastEvaluatedKey = copyKey(page.getLastEvaluatedKey());
            } else {
                // The key belongs to the finished bucket and must not be used as start key in the
                // previous one.
                mmapLastEvaluatedKey = null;
                mstrCurrentHashKey = previousHashKey(mstrCurrentHashKey);
            }
        }
        setStoresAndFlags(lstOffers);
        return lstOffers;
    }

    private Offer hashKeyValues(String hashKey) {
        // The main table's hash key is the bucket number; the index's hash key is StoreId.
        if (mobjQueryExpression.getIndexName() == null) {
            return new Offer(hashKey, null);
        }
        Offer offer = new Offer();
        offer.setStoreId(hashKey);
        return offer;
    }

    /**
     * @return the bucket before this one, or null when this is the first bucket or the list is an
     * index query, which has a single hash key.
     */
    private String previousHashKey(String hashKey) {
        if (mobjQueryExpression.getIndexName() != null || mstrFirstHashKey == null) {
            return null;
        }
        // Buckets are decimal numbers. With first "3", bucket "5" gives "4" and bucket "3" gives
        // null.
        int intPrevious = Integer.parseInt(hashKey) - 1;
        return intPrevious >= Integer.parseInt(mstrFirstHashKey) ? String.valueOf(intPrevious) : null;
    }

    /**
     * @return the key a query gives as last evaluated key when it stops at this offer.
     */
    private Map<String, AttributeValue> keyOf(Offer offer) {
        Map<String, AttributeValue> mapKey = new HashMap<>();
        // Id and TimeStamp are the table key. On the index, StoreId is added because a start key
        // there must hold both the table and the index key attributes.
        mapKey.put("Id", new AttributeValue(offer.getId()));
        mapKey.put("TimeStamp", new AttributeValue(offer.getTimeStamp()));
        if (mobjQueryExpression.getIndexName() != null) {
            mapKey.put("StoreId", new AttributeValue(offer.getStoreId()));
        }
        return mapKey;
    }

    /**
     * A HashMap copy, so that the key can be written to disk with the page.
     */
    private static Map<String, AttributeValue> copyKey(Map<String, AttributeValue> key) {
        return key == null ? null : new HashMap<>(key);
    }

    /**
     * Sets on each offer its store with the user's follow flag, and the user's favourite flag.
     */
    private void setStoresAndFlags(List<Offer> offers) {
        if (offers.isEmpty()) {
            return;
        }
        Set<String> setStoreIds = new HashSet<>();
        List<Object> lstKeys = new ArrayList<>();
        for (Offer offer : offers) {
            // Each store is requested once, however many of its offers are on the page.
            if (setStoreIds.add(offer.getStoreId())) {
                lstKeys.add(new Store(offer.getStoreId()));
            }
            lstKeys.add(new Favourites(mstrUserId, offer.getId() + ":" + offer.getTimeStamp()));
        }
        // Missing items are simply absent from the result, which is keyed by table name.
        Map<String, List<Object>> mapLoaded = mobjMapper.batchLoad(lstKeys);
        Set<String> setFollowed = FollowsDAO.getFollowedStoreIds(mobjMapper, mstrUserId);
        Map<String, Store> mapStores = new HashMap<>();
        if (mapLoaded.get("Store") != null) {
            for (Object store : mapLoaded.get("Store")) {
                ((Store) store).setFollowed(setFollowed.contains(((Store) store).getId()));
                mapStores.put(((Store) store).getId(), (Store) store);
            }
        }
        Set<String> setFavourites = new HashSet<>();
        if (mapLoaded.get("Favourites") != null) {
            for (Object favourite : mapLoaded.get("Favourites")) {
                setFavourites.add(((Favourites) favourite).getOfferId());
            }
        }
        for (Offer offer : offers) {
            // The store is null when it could not be loaded.
            offer.setStore(mapStores.get(offer.getStoreId()));
            offer.setFavourite(setFavourites.contains(offer.getId() + ":" + offer.getTimeStamp()));
        }
    }

    /**
     * These accessors expose the list's position so it can be kept and later put back. A restored
     * position continues with loadMoreOffers.
     */
    public String getCurrentHashKey() {
        return mstrCurrentHashKey;
    }

    public void setCurrentHashKey(String currentHashKey) {
        mstrCurrentHashKey = currentHashKey;
    }

    public Map<String, AttributeValue> getLasEvaluatedKey() {
        return mmapLastEvaluatedKey;
    }

    public void setLasEvaluatedKey(Map<String, AttributeValue> lastEvaluatedKey) {
        mmapLastEvaluatedKey = lastEvaluatedKey;
    }

    public CustomDynamoDBQueryExpression<Offer> getQueryExpression() {
        return mobjQueryExpression;
    }

    public void setQueryExpression(CustomDynamoDBQueryExpression<Offer> queryExpression) {
        mobjQueryExpression = queryExpression;
    }

    /**
     * Without it, previousHashKey returns null and a feed stops after its last bucket.
     */
    public void setFirstHashKey(String firstHashKey) {
        mstrFirstHashKey = firstHashKey;
    }

    public void setLastOfferHashKey(String lastOfferHashKey) {
        mstrLastOfferHashKey = lastOfferHashKey;
    }
}
