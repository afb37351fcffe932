package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;

import java.util.HashSet;
import java.util.Set;

import org.it.itian.okani.database.orm.Follows;

/**
 * The stores a user follows: one Follows item per user id and store id.
 */
public class FollowsDAO {

    public static void followStore(DynamoDBMapper mapper, String userId, String storeId) {
        // Saving the same pair again overwrites the one item.
        mapper.save(new Follows(userId, storeId));
    }

    public static void unfollowStore(DynamoDBMapper mapper, String userId, String storeId) {
        // Deletes by the pair's keys.
        mapper.delete(new Follows(userId, storeId));
    }

    /**
     * @return the ids of all the stores the user follows.
     */
    static Set<String> getFollowedStoreIds(DynamoDBMapper mapper, String userId) {
        Set<String> setStoreIds = new HashSet<>();
        for (Follows follows : mapper.query(Follows.class,
                new DynamoDBQueryExpression<Follows>().withHashKeyValues(new Follows(userId, null)))) {
            setStoreIds.add(follows.getStoreId());
        }
        return setStoreIds;
    }
}
