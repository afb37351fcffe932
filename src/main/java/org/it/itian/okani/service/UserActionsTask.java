/*
 * Performs one follow, unfollow, like or unlike action for a user, calling the static FollowsDAO
 * and FavouritesDAO methods with the shared DynamoDB mapper. It then reports the action code to an
 * optional listener. The action is fixed at construction, while the user id and target id come
 * from the execute params.
 */
package org.it.itian.okani.service;

import android.content.Context;

import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.FavouritesDAO;
import org.it.itian.okani.database.dao.FollowsDAO;

public class UserActionsTask extends BaseAWSCallTask
{
    public static final int FOLLOW_STORE = 0;
    
    public static final int UNFOLLOW_STORE = 1;
    
    public static final int LIKE_OFFER = 2;
    
    public static final int UNLIKE_OFFER = 3;
    
    private UserActionsListener mListener;
    
    /**
     * One of the four constants above; any other value matches no case and makes no DAO call.
     */
    private int mintActionCode;
    
    public UserActionsTask(Context context, UserActionsListener listener, int actionCode)
    {
        super(context);
        mListener = listener;
        mintActionCode = actionCode;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        // params must hold at least two values, the user id then the target id. Both are read
        // before the switch, so fewer than two throws, even for an unknown action code.
        String userId = params[0];
        // A store id for the follow codes, an offer id for the like codes.
        String storeOrOfferId = params[1];
        switch (mintActionCode)
        {
            case FOLLOW_STORE:
                FollowsDAO.followStore(DynamoDBManager.getMapper(), userId, storeOrOfferId);
                break;
            case UNFOLLOW_STORE:
                FollowsDAO.unfollowStore(DynamoDBManager.getMapper(), userId, storeOrOfferId);
                break;
            case LIKE_OFFER:
                FavouritesDAO.likeOffer(DynamoDBManager.getMapper(), userId, storeOrOfferId);
                break;
            case UNLIKE_OFFER:
                FavouritesDAO.unLikeOffer(DynamoDBManager.getMapper(), userId, storeOrOfferId);
                break;
        }
    }
    
    @Override
    protected void onSuccess()
    {
        // With a null listener, both outcomes are dropped.
        if (mListener != null)
        {
            mListener.onActionSucceeded(mintActionCode);
        }
    }
    
    @Override
    protected void onFailure(String failureMessage)
    {
        if (mListener != null)
        {
            mListener.onActionFailed(failureMessage, mintActionCode);
        }
    }
    
    /**
     * Both callbacks receive the action code, so one listener can serve several tasks and tell
     * their results apart.
     */
    public interface UserActionsListener
    {
        public void onActionSucceeded(int actionCode);
        
        public void onActionFailed(String errorMessage, int actionCode);
    }
    
}
