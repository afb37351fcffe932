package org.it.itian.okani.database.orm;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.Date;

/**
 * DynamoDB entity for a comment on an offer. The hash key is the offer's "offerId:timestamp" and
 * the range key "epoch:userHash", so one offer's comments sort by the time they were written.
 */
@DynamoDBTable(tableName = "Comments")
public class Comments {
    private String offerId;
    /**
     * Holds the range key "epoch:userHash". As a string, it sorts by time only while epochs have
     * the same number of digits.
     */
    private String userId;
    private String comment;
    /**
     * The mapper stores a Date as a string, not a number.
     */
    private Date commentDate;
    /**
     * Not stored; the author, set by CommentsDAO from the user hash in userId.
     */
    private User mobjUser;

    public Comments() {
    }

    /**
     * Key-only item used as hash key values when querying one offer's comments.
     */
    public Comments(String offerId) {
        this.offerId = offerId;
    }

    @DynamoDBHashKey(attributeName = "OfferId")
    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @DynamoDBRangeKey(attributeName = "UserId")
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @DynamoDBAttribute(attributeName = "Comment")
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @DynamoDBAttribute(attributeName = "CommentDate")
    public Date getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(Date commentDate) {
        this.commentDate = commentDate;
    }

    /**
     * Ignored by the mapper, so the author is never written to the table.
     */
    @DynamoDBIgnore
    public User getMobjUser() {
        return mobjUser;
    }

    public void setMobjUser(User mobjUser) {
        this.mobjUser = mobjUser;
    }
}
