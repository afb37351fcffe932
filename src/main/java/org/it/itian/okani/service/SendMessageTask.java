/*
 * Hands one message to MessagesDAO.sendMessage and, once it is accepted, sets its date by parsing
 * NetworkConnectionUtil's time string with DATE_TIME_ZONE. Both the OnMessageSentEvent, which
 * holds the same message object, and the FailureEvent go through postSticky on the default
 * EventBus.
 */
package org.it.itian.okani.service;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.database.dao.MessagesDAO;
import org.it.itian.okani.database.orm.Messages;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnMessageSentEvent;
import org.it.itian.okani.utl.BusinessException;
import org.it.itian.okani.utl.DateFormatUtil;
import org.it.itian.okani.utl.NetworkConnectionUtil;

/**
 * Sends a message, then dates it. A rejected send raises BusinessException, which skips the dating
 * step. The result is posted sticky, so a chat screen paused meanwhile takes it when it resumes.
 */
public class SendMessageTask extends BaseAWSCallTask
{
    private MessagesDAO mobMessagesDAO;
    
    private Messages messageToSend;
    
    public SendMessageTask(Context context, MessagesDAO messagesDAO, Messages messageObj) {
        super(context);
        mobMessagesDAO = messagesDAO;
        messageToSend = messageObj;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        boolean isValidMessage = mobMessagesDAO.sendMessage(messageToSend);
        if (!isValidMessage)
        {
            throw new BusinessException("Invalid Message");
        }
        // With an empty time string the message keeps the date it already had, unlike
        // SaveCommentTask, which falls back to the device clock.
        String currentDateStr = NetworkConnectionUtil.getCurrentDateTime();
        if (!currentDateStr.isEmpty())
        {
            messageToSend.setMessageDate(DateFormatUtil.parseDate(currentDateStr, DateFormatUtil.DATE_TIME_ZONE));
        }
    }
    
    @Override
    protected void onSuccess()
    {
        if (!isCancelled())
        {
            // The bus holds a sticky event until it is removed, so a subscriber that registers
            // later for sticky delivery still receives the last one.
            EventBus.getDefault().postSticky(new OnMessageSentEvent(messageToSend));
        }
        else
        {
            System.out.println("Canceled Request");
        }
    }
    
    @Override
    protected void onFailure(String failureMessage)
    {
        // The failure is sticky as well, so the last FailureEvent stays on the bus for later
        // sticky subscribers.
        EventBus.getDefault().postSticky(new FailureEvent(failureMessage));
    }
}
