/*
 * Holds one Favourites row: UserId is the hash key and OfferId the range key, so a query on a
 * user's hash key lists every offer that user liked. OfferDAO splits the range key at its first
 * colon to rebuild the offer's key.
 */
package org.it.itian.okani.database.orm;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * DynamoDB entity for a user liking an offer: the user's hash key with the offer's
 * "offerId:timestamp".
 */
@DynamoDBTable(tableName = "Favourites")
public class Favourites {
    private String userId;
    private String offerId;

    public Favourites() {
    }

    /**
     * OfferDAO passes a null offer id to build a query on the user alone.
     */
    public Favourites(String userId, String offerId) {
        this.userId = userId;
        this.offerId = offerId;
    }

    @DynamoDBHashKey(attributeName = "UserId")
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @DynamoDBRangeKey(attributeName = "OfferId")
    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
