/*
 * Loads the messages of a thread on a worker thread and reports the result through EventBus.
 * loadingMode picks between loading a thread by id and loading more. The mode is echoed in
 * OnMessagesLoadedEvent so subscribers know whether to replace or extend the list. Failures go out
 * as FailureEvent.
 */
package org.it.itian.okani.service;

import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.database.dao.MessagesDAO;
import org.it.itian.okani.database.orm.Messages;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnMessagesLoadedEvent;

public class LoadMessagesTask extends BaseAWSCallTask {

    public static final int LOAD_MESSAGES = 1;
    public static final int LOAD_MORE_MESSAGES = 2;

    private MessagesDAO mobMessagesDAO;
    private int loadingMode;
    private List<Messages> messagesList;

    public LoadMessagesTask(Context context, MessagesDAO messagesDAO, int loadingMode) {
        super(context);
        this.mobMessagesDAO = messagesDAO;
        this.loadingMode = loadingMode;
    }

    @Override
    protected void callToExecute(String... params) throws Exception {
        switch (loadingMode) {
            case LOAD_MESSAGES:
                // This mode needs the thread id as the first execute argument.
                String threadId = params[0];
                messagesList = mobMessagesDAO.getThreadMessages(threadId);
                break;
            case LOAD_MORE_MESSAGES:
                messagesList = mobMessagesDAO.loadMoreThreadMessages();
                break;
            // For an unknown mode nothing is loaded, the task still counts as successful, and
            // messagesList stays null in the posted event.
            default:
                break;
        }
    }

    @Override
    protected void onSuccess() {
        // A cancelled task posts nothing, so a superseded load does not reach subscribers.
        if (!isCancelled()) {
            EventBus
                    .getDefault()
                    .post(new OnMessagesLoadedEvent(messagesList, loadingMode));
        } else {
            System.out.println("Canceled Request");
        }
    }

    @Override
    protected void onFailure(String failureMessage) {
        EventBus.getDefault().post(new FailureEvent(failureMessage));
    }
}
