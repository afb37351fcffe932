/*
 * Holds one page of Messages query results along with what is needed to continue the query: the
 * last evaluated key, the current hash key, a page number and the query expression. Java
 * serialization of an instance writes every non-null field, so the list, its Messages, the map and
 * the query expression must all be serializable, or writing throws NotSerializableException.
 */
package org.it.itian.okani.adapter.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.it.itian.okani.database.connection.CustomDynamoDBQueryExpression;
import org.it.itian.okani.database.orm.Messages;

public class MessagesSerialization implements Serializable {

    List<Messages> messagesList;
    /**
     * Raw Map, stored and returned exactly as given.
     */
    Map lastEvaluatedKey;
    String currentHashKey;
    /**
     * Not set by the three-argument constructor; stays 0 until setPage is called.
     */
    int page;
    CustomDynamoDBQueryExpression queryExpression;

    public MessagesSerialization(List<Messages> messagesList, Map lastEvaluatedKey,String currentHashKey) {
        this.messagesList = messagesList;
        this.lastEvaluatedKey = lastEvaluatedKey;
        this.currentHashKey = currentHashKey;
    }

    /**
     * Leaves every reference null and page at 0, so callers fill it in through the setters.
     */
    public MessagesSerialization() {
    }

    public List<Messages> getMessagesList() {
        return messagesList;
    }

    public void setMessagesList(List<Messages> messagesList) {
        this.messagesList = messagesList;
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
