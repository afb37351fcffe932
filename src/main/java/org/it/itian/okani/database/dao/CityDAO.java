/*
 * Loads the whole City table with one unfiltered mapper scan, copies the result into an ArrayList
 * and sorts that copy by id before returning it.
 */
package org.it.itian.okani.database.dao;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.it.itian.okani.database.orm.City;

public class CityDAO {

    /**
     * @return every city, ordered by id.
     */
    public static List<City> getCityList(DynamoDBMapper mapper) {
        // The copy gives a list that the sort can reorder in place.
        List<City> lstCities = new ArrayList<>(mapper.scan(City.class, new DynamoDBScanExpression()));
        Collections.sort(lstCities, new Comparator<City>() {
            @Override
            public int compare(City first, City second) {
                // For ids 3 and 7 this gives 3 - 7 = -4, so city 3 comes first.
                return first.getId() - second.getId();
            }
        });
        return lstCities;
    }
}
