/*
 * Keeps paging state between calls: getOfferComments resets it for a new offer and fetches the
 * first page. Each loadMoreOfferComments then fetches the next page of up to PAGE_SIZE comments
 * from where the last one stopped. After each page, setAuthors loads the page's distinct authors
 * in one batch load and attaches them to the comments. One instance follows one offer's comments
 * at a time.
 */
package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.it.itian.okani.database.orm.Comments;
import org.it.itian.okani.database.orm.User;

/**
 * An offer's comments, oldest first, page by page, each with its author.
 */
public class CommentsDAO {
    private static final int PAGE_SIZE = 10;

    private DynamoDBMapper mobjMapper;
    /**
     * The "offerId:timestamp" being paged; null once the last page was given.
     */
    private String mstrOfferId;
    /**
     * The key the next page starts after; null for the first page.
     */
    private Map<String, AttributeValue> mmapLastEvaluatedKey;

    public CommentsDAO(DynamoDBMapper mapper, String userId) {
        mobjMapper = mapper;
    }

    public List<Comments> getOfferComments(String offerId) {
        mstrOfferId = offerId;
        mmapLastEvaluatedKey = null;
        return loadMoreOfferComments();
    }

    public List<Comments> loadMoreOfferComments() {
        List<Comments> lstComments = new ArrayList<>();
        // After the last page, further calls return an empty list without querying.
        if (mstrOfferId == null) {
            return lstComments;
        }
        QueryResultPage<Comments> page = mobjMapper.queryPage(Comments.class,
                new DynamoDBQueryExpression<Comments>()
                        .withHashKeyValues(new Comments(mstrOfferId))
                        .withExclusiveStartKey(mmapLastEvaluatedKey)
                        .withLimit(PAGE_SIZE));
        lstComments.addAll(page.getResults());
        // With 23 comments the pages hold 10, 10 and 3; the third comes back with no last key, so
        // a fourth call returns an empty list.
        mmapLastEvaluatedKey = page.getLastEvaluatedKey();
        if (mmapLastEvaluatedKey == null) {
            mstrOfferId = null;
        }
        setAuthors(lstComments);
        return lstComments;
    }

    public void saveComment(Comments comment) {
        mobjMapper.save(comment);
    }

    public void deleteComment(Comments comment) {
        mobjMapper.delete(comment);
    }

    /**
     * The author's hash key is what follows the first colon of the comment's user id.
     */
    private void setAuthors(List<Comments> comments) {
        Map<String, User> mapUsers = new HashMap<>();
        List<Object> lstKeys = new ArrayList<>();
        for (Comments comment : comments) {
            // For the user id "a:b:c" the hash key is "b:c"; an id with no colon is used whole,
            // since indexOf gives -1 and substring(0) keeps everything.
            String strHashKey = comment.getUserId().substring(comment.getUserId().indexOf(':') + 1);
            // Each distinct hash key is requested once, however many comments on the page it
            // wrote.
            if (!mapUsers.containsKey(strHashKey)) {
                mapUsers.put(strHashKey, null);
                User key = new User();
                key.setHashKey(strHashKey);
                lstKeys.add(key);
            }
        }
        // Batch results are grouped by table name and read under "User"; an empty key list skips
        // the call.
        List<Object> lstLoaded = lstKeys.isEmpty() ? null : mobjMapper.batchLoad(lstKeys).get("User");
        if (lstLoaded != null) {
            for (Object user : lstLoaded) {
                mapUsers.put(((User) user).getHashKey(), (User) user);
            }
        }
        for (Comments comment : comments) {
            // A user the batch load did not return leaves that comment's user null.
            comment.setMobjUser(mapUsers.get(comment.getUserId().substring(comment.getUserId().indexOf(':') + 1)));
        }
    }
}
