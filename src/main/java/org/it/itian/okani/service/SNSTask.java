/*
 * Registers the given push token as a platform endpoint through AmazonSNSClientManager and saves
 * the returned endpoint ARN with OkaniApplication. Both result callbacks are empty, so callers get
 * no event or callback either way.
 */
package org.it.itian.okani.service;

import android.content.Context;

import org.it.itian.okani.OkaniApplication;

public class SNSTask extends BaseAWSCallTask
{
    private String strToken;
    
    public SNSTask(Context context, String token) {
        super(context);
       strToken = token;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        String endpointArn = AmazonSNSClientManager.createPlatformEndpoint(strToken);
        // A null ARN is not saved.
        if (endpointArn != null)
        {
            OkaniApplication.saveSnsARN(mContext, endpointArn);
        }
    }
    
    @Override
    protected void onSuccess()
    {
        
    }
    
    @Override
    protected void onFailure(String failureMessage)
    {
        
    }
    
}
