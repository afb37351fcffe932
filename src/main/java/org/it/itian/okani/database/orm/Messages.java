package org.it.itian.okani.database.orm;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * DynamoDB entity for one chat message between a user and a store. The hash key is the thread
 * id "userHash:storeId" and the range key the sending time in epoch milliseconds. The sender flag
 * is 0 for the user's side and 1 for the store's.
 */
@DynamoDBTable(tableName = "Messages")
public class Messages implements Serializable {
    /**
     * Hash key shared by every message of one user-store thread, so a query on it returns the
     * whole thread ordered by time.
     */
    private String threadId;
    /**
     * Range key: within one thread the time must be unique, since two messages of the same
     * millisecond would have the same key and so address one item.
     */
    private long time;
    private String message;
    private String senderId;
    /**
     * The four-argument constructor leaves this 0, the user's side, so a message from the store
     * must set it to 1.
     */
    private int senderFlag;
    /**
     * Not stored; the date shown, which is the sending time unless set otherwise.
     */
    private Date messageDate;

    public Messages() {
    }

    /**
     * The message comes before the time here, unlike the field order.
     */
    public Messages(String threadId, String message, long time, String senderId) {
        this.threadId = threadId;
        this.message = message;
        this.time = time;
        this.senderId = senderId;
    }

    @DynamoDBHashKey(attributeName = "ThreadId")
    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    @DynamoDBRangeKey(attributeName = "Time")
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @DynamoDBAttribute(attributeName = "Message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @DynamoDBAttribute(attributeName = "SenderId")
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    @DynamoDBAttribute(attributeName = "SenderFlag")
    public int getSenderFlag() {
        return senderFlag;
    }

    public void setSenderFlag(int senderFlag) {
        this.senderFlag = senderFlag;
    }

    @DynamoDBIgnore
    public Date getMessageDate() {
        // A set date wins; otherwise a new Date is made on every call, so changing the returned
        // one changes nothing here.
        return messageDate != null ? messageDate : new Date(time);
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }
}
