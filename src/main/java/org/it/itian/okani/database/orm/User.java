/*
 * Maps a user to the User table for the DynamoDB mapper, and carries it between components as a
 * Parcelable. Besides the key and profile fields, it keeps the set of push endpoint ARNs. The add
 * and remove methods edit that set in place and report whether anything changed, so the caller
 * knows when to save. writeToParcel and the Parcel constructor must keep the same field order.
 */
package org.it.itian.okani.database.orm;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DynamoDB entity for a user, keyed by the e-mail. It holds the SNS endpoint ARN of every device
 * the user is signed in on, so that pushes reach each of them.
 */
@DynamoDBTable(tableName = "User")
public class User extends Base {
    private String hashKey;
    private String name;
    /**
     * Starts empty rather than null. The Parcel constructor overwrites it with whatever was
     * written.
     */
    private String image = "";
    private String password;
    private int cityId;
    private String cityName;
    /**
     * May stay null until the first addEndpointARN.
     */
    private Set<String> endpointARN;

    public User() {
    }

    public User(Parcel in) {
        hashKey = in.readString();
        name = in.readString();
        image = in.readString();
        password = in.readString();
        cityId = in.readInt();
        cityName = in.readString();
        List<String> lstARNs = in.createStringArrayList();
        // Keeps null apart from an empty set: a user parceled with a null set comes back with
        // null.
        endpointARN = lstARNs == null ? null : new HashSet<>(lstARNs);
    }

    @DynamoDBHashKey(attributeName = "Email")
    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    @DynamoDBAttribute(attributeName = "Name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @DynamoDBAttribute(attributeName = "Image")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @DynamoDBAttribute(attributeName = "Password")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @DynamoDBAttribute(attributeName = "CityId")
    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    @DynamoDBAttribute(attributeName = "CityName")
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @DynamoDBAttribute(attributeName = "EndpointARN")
    public Set<String> getEndpointARN() {
        return endpointARN;
    }

    public void setEndpointARN(Set<String> endpointARN) {
        this.endpointARN = endpointARN;
    }

    /**
     * @return true when the ARN was not there yet, i.e. the user must be saved again.
     */
    public boolean addEndpointARN(String strARN) {
        // The set is made on first use, because the field may still be null here.
        if (endpointARN == null) {
            endpointARN = new HashSet<>();
        }
        // Set.add returns false for an ARN already present, so registering the same device twice
        // reports no change.
        return endpointARN.add(strARN);
    }

    /**
     * @return true when the ARN was there, i.e. the user must be saved again.
     */
    public boolean removeEndpointARN(String strARN) {
        // A null set holds nothing, so this returns false without creating a set.
        return endpointARN != null && endpointARN.remove(strARN);
    }

    @Override
    public boolean equals(Object o) {
        // Two users are the same when their e-mails match. A user without an e-mail equals no
        // other user, not even itself.
        return o instanceof User && hashKey != null && hashKey.equals(((User) o).hashKey);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal e-mails give equal hashes, and every user without an
        // e-mail hashes to 0.
        return hashKey == null ? 0 : hashKey.hashCode();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hashKey);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(password);
        dest.writeInt(cityId);
        dest.writeString(cityName);
        // Copied into a list because a parcel carries string lists. A null set is written as null,
        // and the Parcel constructor reads it back as null.
        dest.writeStringList(endpointARN == null ? null : new ArrayList<>(endpointARN));
    }
}
