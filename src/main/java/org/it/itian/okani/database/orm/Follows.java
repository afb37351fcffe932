/*
 * Holds one Follows row: UserId is the hash key and StoreId the range key, so one query lists a
 * user's followed stores, and a load by both keys tells whether the user follows one store, as
 * StoreDAO.loadSingleStore does.
 */
package org.it.itian.okani.database.orm;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * DynamoDB entity for a user following a store: the user's hash key with the store id.
 */
@DynamoDBTable(tableName = "Follows")
public class Follows {
    private String userId;
    private String storeId;

    public Follows() {
    }

    /**
     * StoreDAO passes a null store id to query on the user alone.
     */
    public Follows(String userId, String storeId) {
        this.userId = userId;
        this.storeId = storeId;
    }

    @DynamoDBHashKey(attributeName = "UserId")
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @DynamoDBRangeKey(attributeName = "StoreId")
    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
