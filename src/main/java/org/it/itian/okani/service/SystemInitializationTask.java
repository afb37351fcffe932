/*
 * Loads the general store and the city list from DynamoDB into OkaniApplication on every run,
 * unlike LoadOffersTask, which loads them only while uncached. It reports the outcome to an
 * optional listener. onSuccess passes SUCCESS_STATUS_CODE with an empty message; onFailure passes
 * FAILED_STATUS_CODE with the failure message.
 */
package org.it.itian.okani.service;

import android.content.Context;

import java.util.List;

import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.CityDAO;
import org.it.itian.okani.database.dao.StoreDAO;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.database.orm.Store;

public class SystemInitializationTask extends BaseAWSCallTask
{

    /**
     * May be null, in which case both outcomes are dropped.
     */
    private SystemInitializationListener mListener;
    
    public static final int SUCCESS_STATUS_CODE = 1;
    
    public static final int FAILED_STATUS_CODE = 2;
    
    public SystemInitializationTask(Context context, SystemInitializationListener listener)
    {
        super(context);
        mListener = listener;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        Store store = StoreDAO.loadGeneralStore(DynamoDBManager.getMapper());
        // A null store keeps the store already cached, while the city list below is replaced even
        // by a null result.
        if (store != null)
        {
            OkaniApplication.setGeneralStore(store);
        }
        List<City> cityList = CityDAO.getCityList(DynamoDBManager.getMapper());
        OkaniApplication.setCities(cityList);
    }
    
    @Override
    protected void onSuccess()
    {
        if (mListener != null)
        {
            mListener.onResult(SUCCESS_STATUS_CODE, "");
        }
        
    }
    
    @Override
    protected void onFailure(String failureMessage)
    {
        if (mListener != null)
        {
            mListener.onResult(FAILED_STATUS_CODE, failureMessage);
        }
    }
    
    /**
     * statusCode is one of the two codes above, and failedMessage is empty on success.
     */
    public interface SystemInitializationListener
    {
        public void onResult(int statusCode, String failedMessage);
    }
}
