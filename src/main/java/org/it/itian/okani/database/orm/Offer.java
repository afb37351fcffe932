/*
 * Maps an offer to the Offer table for the DynamoDB mapper, and also carries it between Android
 * components as a Parcelable. The getter annotations give the mapper each attribute's name and key
 * role. The ignored getters hold state that the DAO fills in after loading. Identity in equals and
 * hashCode rests only on the bucket and the time stamp, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package org.it.itian.okani.database.orm;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DynamoDB entity for an offer. The hash key is an offer bucket ("1", "2", ...: a higher number
 * holds newer offers, see OfferDAO) and the range key the offer's time in epoch milliseconds, so
 * an offer is known by both, e.g. "3:1500000000000". Serializable because the home feed keeps its
 * offers on disk for offline use.
 */
@DynamoDBTable(tableName = "Offer")
public class Offer extends Base implements Serializable {
    private String id;
    /**
     * The time in epoch milliseconds, held as a string such as "1600000000001". DynamoDB sorts a
     * string range key by character, which matches numeric order only while all the strings have
     * the same length.
     */
    private String timeStamp;
    private String storeId;
    private int cityId;
    private String description;
    private int priceFrom;
    private int priceTo;
    private String mainPhoto;
    private List<String> additionalPhotos;
    private Set<String> details;
    /**
     * Not stored; the DAO sets the offer's store after loading it.
     */
    private Store store;
    /**
     * Not stored; whether the DAO's user has liked this offer.
     */
    private boolean favourite;

    /**
     * Starts both collections empty, so a new offer can take photos and details without a null
     * check. The Parcel constructor does not call this one; it takes its collections from the
     * parcel instead.
     */
    public Offer() {
        additionalPhotos = new ArrayList<>();
        details = new HashSet<>();
    }

    public Offer(String id, String timeStamp) {
        this();
        this.id = id;
        this.timeStamp = timeStamp;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public Offer(Parcel in) {
        id = in.readString();
        timeStamp = in.readString();
        storeId = in.readString();
        cityId = in.readInt();
        description = in.readString();
        priceFrom = in.readInt();
        priceTo = in.readInt();
        mainPhoto = in.readString();
        additionalPhotos = in.createStringArrayList();
        // The parcel holds the details as a list, so they are rebuilt into a set here, and the
        // written order is lost.
        details = new HashSet<>(in.createStringArrayList());
        // Favourite travels as an int, where 1 stands for true.
        favourite = in.readInt() == 1;
        // Needs Store's class loader to rebuild the nested store, and gives null when null was
        // written.
        store = in.readParcelable(Store.class.getClassLoader());
    }

    @DynamoDBHashKey(attributeName = "Id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A time stamp is unique only within its bucket. It is also the range key of the store index
     * below.
     */
    @DynamoDBRangeKey(attributeName = "TimeStamp")
    @DynamoDBIndexRangeKey(attributeName = "TimeStamp", globalSecondaryIndexName = "StoreId-TimeStamp-index")
    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * This is the hash key of the global secondary index only. Together with the time stamp, it
     * lets a query fetch one store's offers in time order without knowing their buckets.
     */
    @DynamoDBIndexHashKey(attributeName = "StoreId", globalSecondaryIndexName = "StoreId-TimeStamp-index")
    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    @DynamoDBAttribute(attributeName = "CityId")
    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @DynamoDBAttribute(attributeName = "Description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @DynamoDBAttribute(attributeName = "PriceFrom")
    public int getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(int priceFrom) {
        this.priceFrom = priceFrom;
    }

    @DynamoDBAttribute(attributeName = "PriceTo")
    public int getPriceTo() {
        return priceTo;
    }

    public void setPriceTo(int priceTo) {
        this.priceTo = priceTo;
    }

    /**
     * Image name inside the store's images folder; see OfferDAO.getImagePath.
     */
    @DynamoDBAttribute(attributeName = "MainPhoto")
    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    @DynamoDBAttribute(attributeName = "AdditionalPhotos")
    public List<String> getAdditionalPhotos() {
        return additionalPhotos;
    }

    public void setAdditionalPhotos(List<String> additionalPhotos) {
        this.additionalPhotos = additionalPhotos;
    }

    @DynamoDBAttribute(attributeName = "Details")
    public Set<String> getDetails() {
        return details;
    }

    public void setDetails(Set<String> details) {
        this.details = details;
    }

    @DynamoDBIgnore
    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    @DynamoDBIgnore
    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    @Override
    public boolean equals(Object o) {
        // Two offers are equal only when both have a bucket and a time stamp and both values
        // match. An offer with a null bucket or time stamp equals nothing, not even itself.
        return o instanceof Offer && id != null && id.equals(((Offer) o).id)
                && timeStamp != null && timeStamp.equals(((Offer) o).timeStamp);
    }

    @Override
    public int hashCode() {
        // Builds the key as in "3:1500000000000", where a null part becomes "null". This stays
        // consistent with equals, because equal offers always produce the same string.
        return (id + ":" + timeStamp).hashCode();
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must follow the read order of Offer(Parcel), so a new field goes at the
        // same place in both.
        dest.writeString(id);
        dest.writeString(timeStamp);
        dest.writeString(storeId);
        dest.writeInt(cityId);
        dest.writeString(description);
        dest.writeInt(priceFrom);
        dest.writeInt(priceTo);
        dest.writeString(mainPhoto);
        dest.writeStringList(additionalPhotos);
        // The set is copied into a list because a parcel writes string lists, not sets.
        dest.writeStringList(new ArrayList<>(details));
        dest.writeInt(favourite ? 1 : 0);
        // Written last with the same flags, so a parceled offer brings its store along.
        dest.writeParcelable(store, flags);
    }
}
