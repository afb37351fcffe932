package org.it.itian.okani.database.connection;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a mapper query that a DAO pages through, kept in serializable fields, so that the
 * paging state can be written to disk with the page (see OffersSerialization) and the query run
 * again later. The SDK's DynamoDBQueryExpression itself is not serializable.
 */
public class CustomDynamoDBQueryExpression<T extends Serializable> implements Serializable {
    /**
     * The key object whose hash key is queried; it is Serializable so the whole expression can be.
     */
    private T mobjHashKeyValues;
    /**
     * Null for a query on the table itself.
     */
    private String mstrIndexName;
    private boolean mblnScanIndexForward;
    /**
     * Keyed by attribute, so a second filter on the same attribute replaces the first.
     */
    private HashMap<String, Condition> mmapQueryFilter = new HashMap<>();

    public CustomDynamoDBQueryExpression(T hashKeyValues, String indexName, boolean scanIndexForward) {
        mobjHashKeyValues = hashKeyValues;
        mstrIndexName = indexName;
        mblnScanIndexForward = scanIndexForward;
    }

    public T getHashKeyValues() {
        return mobjHashKeyValues;
    }

    public void setHashKeyValues(T hashKeyValues) {
        mobjHashKeyValues = hashKeyValues;
    }

    public String getIndexName() {
        return mstrIndexName;
    }

    /**
     * Keeps only the items whose attribute satisfies the operator with the values; all the
     * filters added must hold.
     */
    public void addQueryFilter(String strAttribute, ComparisonOperator operator, AttributeValue... values) {
        // Values go in the operator's order, e.g. BETWEEN takes the low value, then the high one.
        mmapQueryFilter.put(strAttribute, new Condition()
                .withComparisonOperator(operator)
                .withAttributeValueList(Arrays.asList(values)));
    }

    /**
     * @return the SDK's query for one page of at most intLimit items after exclusiveStartKey (null
     * for the first page). A global secondary index can't be read consistently.
     */
    public DynamoDBQueryExpression<T> toQueryExpression(Map<String, AttributeValue> exclusiveStartKey, int intLimit) {
        // A new SDK expression is built on every call; this object only holds the paging state.
        DynamoDBQueryExpression<T> queryExpression = new DynamoDBQueryExpression<T>()
                .withHashKeyValues(mobjHashKeyValues)
                .withIndexName(mstrIndexName)
                .withConsistentRead(mstrIndexName == null)
                .withScanIndexForward(mblnScanIndexForward)
                .withExclusiveStartKey(exclusiveStartKey)
                .withLimit(intLimit);
        // An empty filter map is never set on the query.
        if (!mmapQueryFilter.isEmpty()) {
            // A copy, so filters added later don't change an expression already built.
            queryExpression.setQueryFilter(new HashMap<>(mmapQueryFilter));
        }
        return queryExpression;
    }
}
