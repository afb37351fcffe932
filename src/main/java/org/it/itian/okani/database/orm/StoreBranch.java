package org.it.itian.okani.database.orm;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One branch of a store. Stored inside the store item as a JSON string of the "Branches" set (see
 * StoreBranchMarshaller), e.g. {"name":"Downtown","address":"1 Main St","phone":"0123"}.
 */
public class StoreBranch extends Base implements Serializable {
    private String name;
    private String address;
    private String phone;

    /**
     * Reads name, address and phone in the order writeToParcel writes them.
     */
    public StoreBranch(Parcel in) {
        name = in.readString();
        address = in.readString();
        phone = in.readString();
    }

    public static final Parcelable.Creator<StoreBranch> CREATOR = new Parcelable.Creator<StoreBranch>() {
        @Override
        public StoreBranch createFromParcel(Parcel in) {
            return new StoreBranch(in);
        }

        @Override
        public StoreBranch[] newArray(int size) {
            return new StoreBranch[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phone);
    }
}
