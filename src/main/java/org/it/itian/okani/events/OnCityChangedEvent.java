package org.it.itian.okani.events;

import org.it.itian.okani.database.orm.City;

/**
 * Carries the city the user picked, or null when the picked city was already selected.
 */
public class OnCityChangedEvent {
    private City mobjCity;

    public OnCityChangedEvent(City objCity) {
        mobjCity = objCity;
    }

    /**
     * Subscribers must handle null: it means the city did not change.
     */
    public City getCity() {
        return mobjCity;
    }
}
