package org.it.itian.okani.database.orm;

import android.os.Parcelable;

/**
 * Parent of the entities that are passed between Android components as Parcelables; none of them
 * holds file descriptors, so describeContents is shared here.
 */
public abstract class Base implements Parcelable {

    @Override
    public int describeContents() {
        // No file-descriptor flag; a subclass that writes a descriptor must override this.
        return 0;
    }
}
