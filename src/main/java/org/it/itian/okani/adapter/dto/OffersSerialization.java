/*
 * Holds one page of Offer query results along with the state needed to fetch the next page: the
 * last evaluated key, the current hash key, a page number and the query expression. When it is
 * serialized, every non-null field is written, so the list, its offers, the map and the query
 * expression must all be serializable.
 */
package org.it.itian.okani.adapter.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.it.itian.okani.database.connection.CustomDynamoDBQueryExpression;
import org.it.itian.okani.database.orm.Offer;

public class OffersSerialization implements Serializable {

    List<Offer> offerList;
    /**
     * Raw Map, kept and returned exactly as given.
     */
    Map lastEvaluatedKey;
    String currentHashKey;
    /**
     * The three-argument constructor leaves this at 0 until setPage is called.
     */
    int page;
    CustomDynamoDBQueryExpression queryExpression;

    public OffersSerialization(List<Offer> offerList, Map lastEvaluatedKey,String currentHashKey) {
        this.offerList = offerList;
        this.lastEvaluatedKey = lastEvaluatedKey;
        this.currentHashKey = currentHashKey;
    }

    /**
     * Every reference starts null and page starts at 0, so the setters must fill the fields before
     * use.
     */
    public OffersSerialization() {
    }

    public List<Offer> getOfferList() {
        return offerList;
    }

    public void setOfferList(List<Offer> offerList) {
        this.offerList = offerList;
    }

    public Map getLastEvaluatedKey() {
        return lastEvaluatedKey;
    }

    public void setLastEvaluatedKey(Map lastEvaluatedKey) {
        this.lastEvaluatedKey = lastEvaluatedKey;
    }

    public String getCurrentHashKey() {
        return currentHashKey;
    }

    public void setCurrentHashKey(String currentHashKey) {
        this.currentHashKey = currentHashKey;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public CustomDynamoDBQueryExpression getQueryExpression() {
        return queryExpression;
    }

    public void setQueryExpression(CustomDynamoDBQueryExpression queryExpression) {
        this.queryExpression = queryExpression;
    }
}
