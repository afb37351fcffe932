/*
 * Loads comments for an offer on a worker thread through BaseAWSCallTask and posts the result on
 * EventBus. The loadingMode set at construction decides whether callToExecute starts a new load or
 * asks for more. The same mode travels in OnCommentsLoadedEvent so subscribers can tell the two
 * apart. Failures are posted as FailureEvent.
 */
package org.it.itian.okani.service;

import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.database.dao.CommentsDAO;
import org.it.itian.okani.database.orm.Comments;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnCommentsLoadedEvent;

public class CommentsTask extends BaseAWSCallTask {

    public static final int LOAD_OFFER_COMMENTS = 1;
    public static final int LOAD_MORE_OFFER_COMMENTS = 2;

    private CommentsDAO mobjCommentsDAO;
    private int loadingMode;

    private List<Comments> mlstComments;

    public CommentsTask(Context context, CommentsDAO commentsDAO, int loadingMode) {
        super(context);
        this.mobjCommentsDAO = commentsDAO;
        this.loadingMode = loadingMode;
    }

    @Override
    protected void callToExecute(String... params) throws Exception {
        switch (loadingMode) {
            case LOAD_OFFER_COMMENTS:
                // Only this mode reads params, so execute must be called with the offer id as its
                // first argument.
                String offerId = params[0];
                mlstComments = mobjCommentsDAO.getOfferComments(offerId);
                break;
            case LOAD_MORE_OFFER_COMMENTS:
                // Takes no parameters and leaves the follow-up query to the same DAO instance.
                mlstComments = mobjCommentsDAO.loadMoreOfferComments();
                break;
        }
    }

    @Override
    protected void onSuccess() {
        // A cancelled task posts nothing, so a superseded load does not reach subscribers.
        if (!isCancelled()) {
            EventBus
                    .getDefault()
                    .post(new OnCommentsLoadedEvent(mlstComments, loadingMode));
        } else {
            System.out.println("Canceled Request");
        }
    }

    @Override
    protected void onFailure(String failureMessage) {
        EventBus.getDefault().post(
                new FailureEvent(failureMessage));
    }
}
