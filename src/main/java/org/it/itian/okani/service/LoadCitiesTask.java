/*
 * Fetches the city list through CityDAO and the shared DynamoDB mapper on a worker thread. On
 * success it posts the list in OnCitiesLoadedEvent, and on failure it posts a FailureEvent.
 * Execute parameters are ignored.
 */
package org.it.itian.okani.service;

import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.it.itian.okani.database.connection.DynamoDBManager;
import org.it.itian.okani.database.dao.CityDAO;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnCitiesLoadedEvent;

public class LoadCitiesTask extends BaseAWSCallTask {

    /**
     * Filled in by callToExecute on the worker thread and read by onSuccess after the task
     * completes.
     */
    List<City> cityList = null;

    public LoadCitiesTask(Context context) {
        super(context);
    }


    @Override
    protected void callToExecute(String... params) throws Exception {
        cityList = CityDAO.getCityList(DynamoDBManager.getMapper());
    }

    @Override
    protected void onSuccess() {
        if (!isCancelled()) {
            EventBus
                    .getDefault()
                    .post(new OnCitiesLoadedEvent(cityList));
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
