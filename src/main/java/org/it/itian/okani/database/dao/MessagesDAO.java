package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.it.itian.okani.database.connection.CustomDynamoDBQueryExpression;
import org.it.itian.okani.database.orm.Messages;

/**
 * The user's chat threads with stores: a thread's messages, newest first, page by page.
 */
public class MessagesDAO {
    /**
     * A thread page holds at most 20 messages; a shorter page does not by itself mean the thread
     * is done.
     */
    private static final int PAGE_SIZE = 20;

    private DynamoDBMapper mobjMapper;
    private String mstrUserId;
    /**
     * The thread query being paged; null once the last page was given.
     */
    private CustomDynamoDBQueryExpression<Messages> mobjQueryExpression;
    private Map<String, AttributeValue> mmapLastEvaluatedKey;

    public MessagesDAO(DynamoDBMapper mapper, String userId) {
        mobjMapper = mapper;
        mstrUserId = userId;
    }

    /**
     * @param threadId "userHash:storeId"
     */
    public List<Messages> getThreadMessages(String threadId) {
        Messages hashKeyValues = new Messages();
        hashKeyValues.setThreadId(threadId);
        mobjQueryExpression = new CustomDynamoDBQueryExpression<>(hashKeyValues, null, false);
        // Starting a thread drops the previous thread's position, so "load more" always continues
        // the last thread opened.
        mmapLastEvaluatedKey = null;
        return loadMoreThreadMessages();
    }

    public List<Messages> loadMoreThreadMessages() {
        List<Messages> lstMessages = new ArrayList<>();
        if (mobjQueryExpression == null) {
            return lstMessages;
        }
        QueryResultPage<Messages> page = mobjMapper.queryPage(Messages.class,
                mobjQueryExpression.toQueryExpression(mmapLastEvaluatedKey, PAGE_SIZE));
        lstMessages.addAll(page.getResults());
        // A null last key means DynamoDB has no more items for the thread. The query is then
        // dropped so later calls return an empty list without a request.
        mmapLastEvaluatedKey = page.getLastEvaluatedKey() == null ? null : new HashMap<>(page.getLastEvaluatedKey());
        if (mmapLastEvaluatedKey == null) {
            mobjQueryExpression = null;
        }
        return lstMessages;
    }

    /**
     * Saves a message with text in one of the user's own threads.
     *
     * @return false, with nothing saved, for any other message.
     */
    public boolean sendMessage(Messages message) {
        // The colon is part of the prefix, so user "12" cannot write into thread "123:5".
        if (message.getMessage() == null || message.getMessage().trim().isEmpty()
                || message.getThreadId() == null || !message.getThreadId().startsWith(mstrUserId + ":")) {
            return false;
        }
        mobjMapper.save(message);
        return true;
    }
}
