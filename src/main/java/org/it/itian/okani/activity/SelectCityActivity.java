/*
 * Shows the list of cities for picking one and marks the city passed in the intent as selected.
 * The list comes from the cities cached on OkaniApplication. When that cache is null or empty,
 * LoadCitiesTask is started, and its OnCitiesLoadedEvent fills the adapter and stores the list
 * back in the cache. The activity listens on EventBus from onCreate until onDestroy. A changed
 * city or a failure closes it, and so does a tap on the transparent layout.
 */
package org.it.itian.okani.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.it.itian.okani.OkaniApplication;
import org.it.itian.okani.R;
import org.it.itian.okani.adapter.CityRecycleyAdapter;
import org.it.itian.okani.database.orm.City;
import org.it.itian.okani.events.FailureEvent;
import org.it.itian.okani.events.OnCitiesLoadedEvent;
import org.it.itian.okani.events.OnCityChangedEvent;
import org.it.itian.okani.service.LoadCitiesTask;

public class SelectCityActivity extends BaseActivity {


    private LinearLayout transparentLayout;
    private List<City> cityList ;
    private RecyclerView mRecycler;
    private CityRecycleyAdapter mAdapter;
    private City selectedCity ;
    /**
     * Intent extra key under which callers pass the current City as a Parcelable; when the extra
     * is absent, selectedCity stays null and no city is marked.
     */
    public static final String SELECTED_CITY_ARG = "SelectedCityArg";

   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
        if(OkaniApplication.getCities() != null)
            cityList = OkaniApplication.copyList(OkaniApplication.getCities());
        selectedCity = getIntent().getParcelableExtra(SELECTED_CITY_ARG);
        // Stretches the window to full width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mRecycler = (RecyclerView) findViewById(R.id.recyc_cities);
        transparentLayout = (LinearLayout) findViewById(R.id.layout_transparent);

        mAdapter = new CityRecycleyAdapter(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL, false));

        // An empty cache is treated like a missing one, so the cities are loaded again and a
        // progress dialog is shown until an event arrives.
        if (cityList == null || cityList.isEmpty()) {
            showNonBlockingProgressDialog();
            new LoadCitiesTask(getApplicationContext()).execute();
        }else{
            updateCityListWithSelectedCity();
            mAdapter.setDataList(cityList);
        }


        // Registered in onCreate and unregistered in onDestroy; the three onEvent methods receive
        // events only between these two calls.
        EventBus.getDefault().register(this);

        transparentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
   }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // This method will be called when OnCityChangedEvent is posted
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(OnCityChangedEvent cityChangedEvent) {

        finish();
    }

    // This method will be called when FailureEvent is posted
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(FailureEvent failureEvent) {

        // Hides the progress dialog shown while the cities load, then closes without showing a
        // list.
        hideProgrssDialog();
        finish();
    }

    // This method will be called when OnCitiesLoadedEvent is posted
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(OnCitiesLoadedEvent onCitiesLoadedEvent) {
        hideProgrssDialog();
        // A null list leaves the adapter, the cache and the progress state untouched apart from
        // hiding the dialog.
        cityList = onCitiesLoadedEvent.getCityList();
        if(cityList != null){

            // The loaded list is stored back as the application cache through copyList, so the
            // next opening of this screen takes the cached branch in onCreate.
            OkaniApplication.setCities(OkaniApplication.copyList(cityList));
            updateCityListWithSelectedCity();
            mAdapter.setDataList(cityList);
        }
    }

    /**
     * Update Citylist to set the selected flag only for the selected city
     */
    private void updateCityListWithSelectedCity() {
        if (cityList != null){
            // Every flag is cleared first, so at most one city ends up selected.
            for (City objCity : cityList) { objCity.setSelected(false); }
            if (selectedCity != null){
                // indexOf matches through City.equals, so the City from the intent need not be the
                // same object; a city missing from the list leaves none marked.
                int selectedCityIndex =  cityList.indexOf(selectedCity);
                if(selectedCityIndex != -1 ){
                    cityList.get(selectedCityIndex).setSelected(true);
                }
            }
        }
    }
}
