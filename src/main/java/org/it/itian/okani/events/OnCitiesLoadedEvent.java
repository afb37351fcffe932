package org.it.itian.okani.events;

import java.util.List;

import org.it.itian.okani.database.orm.City;

/**
 * Delivers the city list loaded from the database.
 */
public class OnCitiesLoadedEvent {
    private List<City> mlstCities;

    public OnCitiesLoadedEvent(List<City> lstCities) {
        mlstCities = lstCities;
    }

    /**
     * Hands out the list itself, not a copy, so changes reach every subscriber.
     */
    public List<City> getCityList() {
        return mlstCities;
    }
}
