/*
 * Event object carrying one Store; the no-argument constructor leaves it null until setStore is
 * called.
 */
package org.it.itian.okani.events;

import org.it.itian.okani.database.orm.Store;

public class FollowEvent {
    private Store mObjStore;

    public FollowEvent(){
    }

    public FollowEvent(Store objStore){
        mObjStore = objStore;
    }

    public Store getStore() {
        return mObjStore;
    }

    public void setStore(Store objStore) {
        this.mObjStore = objStore;
    }
}
