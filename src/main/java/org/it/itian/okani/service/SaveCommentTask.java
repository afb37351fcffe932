/*
 * Stamps a comment with the current time and the user's hash, saves it through CommentsDAO, and
 * posts the stamped comment as an OnCommentSavedEvent, or a FailureEvent on failure. The time
 * comes from NetworkConnectionUtil when it returns a non-empty string, and from the device clock
 * otherwise.
 */
package org.it.itian.okani.service;

import android.content.Context;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.database.dao.CommentsDAO;
import org.it.itian.okani.database.orm.Comments;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnCommentSavedEvent;
import org.it.itian.okani.utl.DateFormatUtil;
import org.it.itian.okani.utl.NetworkConnectionUtil;

public class SaveCommentTask extends BaseAWSCallTask
{
    private CommentsDAO mobjCommentsDAO;
    
    private Comments commentToSend;
    
    private String userHash;
    
    public SaveCommentTask(Context context, CommentsDAO commentsDAO, Comments comment, String userHash) {
        super(context);
        mobjCommentsDAO = commentsDAO;
        commentToSend = comment;
        this.userHash = userHash;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        // The device time is kept only when the network time string is empty.
        Date currentDate = new Date();
        String currentDateStr = NetworkConnectionUtil.getCurrentDateTime();
        if (!currentDateStr.isEmpty())
        {
            currentDate = DateFormatUtil.parseDate(currentDateStr, DateFormatUtil.DATE_TIME_ZONE);
        }
        // The user id becomes the millisecond timestamp joined to the hash by a colon; for
        // example, 1500 ms and hash "ab" give "1500:ab". The same Date goes into the comment date,
        // so both values agree.
        commentToSend.setUserId(currentDate.getTime() + ":" + userHash);
        commentToSend.setCommentDate(currentDate);
        mobjCommentsDAO.saveComment(commentToSend);
    }
    
    @Override
    protected void onSuccess()
    {
        if (!isCancelled())
        {
            // The posted comment is the same object that was stamped and saved, so it carries the
            // new user id and date.
            EventBus.getDefault().post(new OnCommentSavedEvent(commentToSend));
        }
        else
        {
            System.out.println("Canceled Request");
        }
    }
    
    @Override
    protected void onFailure(String failureMessage)
    {
        EventBus.getDefault().post(new FailureEvent(failureMessage));
    }
}
