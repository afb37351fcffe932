/*
 * Saves a user, or changes the endpoint ARNs stored for it, as chosen by an
 * OnUserSavedEvent.RequestId value. It then posts an OnUserSavedEvent with the caller's user and
 * the request id, or a FailureEvent on failure. The logout and addEndpointARN requests reload the
 * stored user by hash key and save it only when the ARN call returns true. Every other request id
 * saves the given user as is.
 */
package org.it.itian.okani.service;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.UserDAO;
import org.it.itian.okani.database.orm.User;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnUserSavedEvent;

public class UserTask extends BaseAWSCallTask
{
    private UserDAO mobjUserDAO;
    
    private User mobjUser;
    
    @OnUserSavedEvent.RequestId
    private int loadingMode;
    
    public UserTask(Context context, UserDAO userDAO, User user, @OnUserSavedEvent.RequestId int loadingMode) {
        super(context);
        mobjUser = user;
        mobjUserDAO = userDAO;
        this.loadingMode = loadingMode;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        
        switch (loadingMode)
        {
            // remove the endpoint ARN from the stored user
            case OnUserSavedEvent.RequestId.logout:
                // Both ARN requests read the ARN from params[0]; the default branch reads no
                // params.
                String endpointARN = params[0];
                // The reloaded copy is edited, not mobjUser, so no other field of mobjUser is
                // written. If no stored user is found, nothing is saved and no exception is
                // raised.
                User user = mobjUserDAO.loadUser(DynamoDBManager.getMapper(), mobjUser.getHashKey());
                if (user != null)
                {
                    // Saving only on true skips the write when removeEndpointARN reports no
                    // change.
                    boolean isRemoved = user.removeEndpointARN(endpointARN);
                    if (isRemoved)
                    {
                        mobjUserDAO.saveUser(user);
                    }
                }
                break;
            // add the endpoint ARN to the stored user
            case OnUserSavedEvent.RequestId.addEndpointARN:
                String arn = params[0];
                user = mobjUserDAO.loadUser(DynamoDBManager.getMapper(), mobjUser.getHashKey());
                if (user != null)
                {
                    // As with logout, the save happens only when addEndpointARN returns true.
                    boolean isAdded = user.addEndpointARN(arn);
                    if (isAdded)
                    {
                        mobjUserDAO.saveUser(user);
                    }
                }
                break;
            default:
                mobjUserDAO.saveUser(mobjUser);
                break;
        }
    }
    
    @Override
    protected void onSuccess()
    {
        if (!isCancelled())
        {
            // The event carries mobjUser as passed in, not the reloaded copy edited in the ARN
            // branches.
            EventBus.getDefault().post(new OnUserSavedEvent(mobjUser, loadingMode));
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
