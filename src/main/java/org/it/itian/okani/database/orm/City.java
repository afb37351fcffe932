/*
 * Maps a row of the City table by its numeric Id and carries it between Android components as a
 * Parcelable, which CREATOR rebuilds through the parcel constructor. Equality and hash code use
 * only the id, so two cities with the same id but a different name or selected flag count as one
 * in sets, maps and list lookups.
 */
package org.it.itian.okani.database.orm;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * DynamoDB entity for a city the user can pick; the selected flag is a screen state only.
 */
@DynamoDBTable(tableName = "City")
public class City extends Base {
    private int id;
    private String name;
    private boolean selected;

    public City() {
    }

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public City(Parcel in) {
        id = in.readInt();
        name = in.readString();
        selected = in.readInt() == 1;
    }

    @DynamoDBHashKey(attributeName = "Id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @DynamoDBAttribute(attributeName = "Name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @DynamoDBIgnore
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a City rebuilt from a parcel with another selected value
        // still equals the one it came from.
        return o instanceof City && ((City) o).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in the order the parcel constructor reads them back; changing one order
        // without the other misreads every later field.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(selected ? 1 : 0);
    }
}
