package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.ScanResultPage;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.it.itian.okani.database.orm.Follows;
import org.it.itian.okani.database.orm.Store;

/**
 * Store lists for one user, page by page, each store with the user's follow flag. Each "find"
 * call starts a list and each "load more" call gives the next page of it, an empty one at its
 * end. The general store, which only holds the bounds of the offer hash keys, is not listed.
 */
public class StoreDAO {
    /**
     * The general store is never listed; the scan filter excludes this id.
     */
    public static final String GENERAL_STORE_ID = "0";
    private static final int PAGE_SIZE = 10;

    private DynamoDBMapper mobjMapper;
    private String mstrUserId;
    private HashMap<String, Condition> mmapScanFilter;
    private Map<String, AttributeValue> mmapLastEvaluatedKey;
    private boolean mblnHasMore;

    public StoreDAO(DynamoDBMapper mapper, String userId) {
        mobjMapper = mapper;
        mstrUserId = userId;
    }

    public List<Store> findStores() {
        return findStoresByName(null);
    }

    /**
     * Stores whose name contains the name (case-sensitive); all stores for a null or empty name.
     */
    public List<Store> findStoresByName(String name) {
        mmapScanFilter = new HashMap<>();
        // Excluding the general store here keeps it out of every store list, named or not.
        mmapScanFilter.put("Id", new Condition().withComparisonOperator(ComparisonOperator.NE)
                .withAttributeValueList(new AttributeValue(GENERAL_STORE_ID)));
        if (name != null && !name.isEmpty()) {
            mmapScanFilter.put("Name", new Condition().withComparisonOperator(ComparisonOperator.CONTAINS)
                    .withAttributeValueList(new AttributeValue(name)));
        }
        mmapLastEvaluatedKey = null;
        mblnHasMore = true;
        return loadMoreStores();
    }

    public List<Store> loadMoreStores() {
        List<Store> lstStores = new ArrayList<>();
        // A scan's limit counts items read before the filter, so a round may return fewer stores.
        // The loop tops the page up to PAGE_SIZE until the scan ends.
        while (mblnHasMore && lstStores.size() < PAGE_SIZE) {
            ScanResultPage<Store> page = mobjMapper.scanPage(Store.class, new DynamoDBScanExpression()
                    .withScanFilter(mmapScanFilter)
                    .withExclusiveStartKey(mmapLastEvaluatedKey)
                    .withLimit(PAGE_SIZE - lstStores.size()));
            lstStores.addAll(page.getResults());
            mmapLastEvaluatedKey = page.getLastEvaluatedKey();
            mblnHasMore = mmapLastEvaluatedKey != null;
        }
        // One follows lookup per page serves every store on it.
        Set<String> setFollowed = FollowsDAO.getFollowedStoreIds(mobjMapper, mstrUserId);
        for (Store store : lstStores) {
            store.setFollowed(setFollowed.contains(store.getId()));
        }
        return lstStores;
    }

    /**
     * Both lists share the position fields, so only the list started last can be continued.
     */
    public List<Store> findStoresOfUserFollows() {
        mmapLastEvaluatedKey = null;
        mblnHasMore = true;
        return loadMoreUserFollowedStores();
    }

    public List<Store> loadMoreUserFollowedStores() {
        List<Store> lstStores = new ArrayList<>();
        // Stops at the first round yielding stores, since follows of deleted stores load nothing.
        // A page can hold fewer than PAGE_SIZE stores.
        while (mblnHasMore && lstStores.isEmpty()) {
            QueryResultPage<Follows> page = mobjMapper.queryPage(Follows.class,
                    new DynamoDBQueryExpression<Follows>()
                            .withHashKeyValues(new Follows(mstrUserId, null))
                            .withExclusiveStartKey(mmapLastEvaluatedKey)
                            .withLimit(PAGE_SIZE));
            List<Object> lstKeys = new ArrayList<>();
            for (Follows follows : page.getResults()) {
                lstKeys.add(new Store(follows.getStoreId()));
            }
            // batchLoad returns the stores grouped by table, not in follow order.
            List<Object> lstLoaded = lstKeys.isEmpty() ? null : mobjMapper.batchLoad(lstKeys).get("Store");
            if (lstLoaded != null) {
                for (Object store : lstLoaded) {
                    ((Store) store).setFollowed(true);
                    lstStores.add((Store) store);
                }
            }
            mmapLastEvaluatedKey = page.getLastEvaluatedKey();
            mblnHasMore = mmapLastEvaluatedKey != null;
        }
        return lstStores;
    }

    /**
     * @return the store with the user's follow flag, or null when there is none with this id.
     */
    public Store loadSingleStore(String storeId) {
        Store store = mobjMapper.load(Store.class, storeId);
        if (store != null) {
            // A single key load answers the follow flag without reading the user's whole follows
            // list.
            store.setFollowed(mobjMapper.load(Follows.class, mstrUserId, storeId) != null);
        }
        return store;
    }

    /**
     * @return the general store, whose firstOfferHash and lastOfferHash bound the offer hash keys.
     */
    public static Store loadGeneralStore(DynamoDBMapper mapper) {
        return mapper.load(Store.class, GENERAL_STORE_ID);
    }
}
