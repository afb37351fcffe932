/*
 * Fetches a list of stores in one of six modes and posts it on the default EventBus as an
 * OnStoresLoadedEvent tagged with the mode, or as a FailureEvent on failure. callToExecute stores
 * the DAO result in mlstStores, and onSuccess posts that field unless the task is cancelled.
 */
package org.it.itian.okani.service;

import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.database.dao.StoreDAO;
import org.it.itian.okani.database.orm.Store;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnStoresLoadedEvent;

public class LoadStoresTask extends BaseAWSCallTask
{
    private StoreDAO mobjStoreDAO;
    
    private List<Store> mlstStores;
    
    private int loadingMode;
    
    /**
     * Mode values start at 1. A mode of 0, or above 6, matches no case in callToExecute and leaves
     * mlstStores unset.
     */
    public static final int LOAD_LIMITED_STORES = 1;
    
    public static final int LOAD_MORE_STORES = 2;
    
    public static final int LOAD_FILTERED_STORES = 3;
    
    public static final int LOAD_MORE_FILTERED_STORES = 4;
    
    public static final int LOAD_FOLLOWED_STORES = 5;
    
    public static final int LOAD_MORE_FOLLOWED_STORES = 6;
    
    public LoadStoresTask(Context context, StoreDAO storeDAO, int loadingMode) {
        super(context);
        mobjStoreDAO = storeDAO;
        this.loadingMode = loadingMode;
    }
    
    @Override
    protected void callToExecute(String... params) throws Exception
    {
        switch (loadingMode)
        {
            case LOAD_LIMITED_STORES:
                mlstStores = mobjStoreDAO.findStores();
                break;
            // loadMoreStores takes no name, so filtered and unfiltered paging differ only by what
            // this DAO instance kept from its earlier query.
            case LOAD_MORE_STORES:
            case LOAD_MORE_FILTERED_STORES:
                mlstStores = mobjStoreDAO.loadMoreStores();
                break;
            case LOAD_FILTERED_STORES:
                // Without params the name is null: for example, execute() with no arguments calls
                // findStoresByName(null).
                if (params.length > 0)
                {
                    String storeName = params[0];
                    mlstStores = mobjStoreDAO.findStoresByName(storeName);
                }
                else
                {
                    mlstStores = mobjStoreDAO.findStoresByName(null);
                }
                break;
            case LOAD_FOLLOWED_STORES:
                mlstStores = mobjStoreDAO.findStoresOfUserFollows();
                break;
            case LOAD_MORE_FOLLOWED_STORES:
                mlstStores = mobjStoreDAO.loadMoreUserFollowedStores();
                break;
        }
       
    }
    
    @Override
    protected void onSuccess()
    {
        if (!isCancelled())
        {
            EventBus.getDefault().post(new OnStoresLoadedEvent(mlstStores, loadingMode));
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
