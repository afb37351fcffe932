/*
 * Pairs a list of Store objects with an int loading mode; the empty constructor leaves the list
 * null and the mode 0 until the setters assign them, and neither value is checked.
 */
package org.it.itian.okani.events;

import java.util.List;

import org.it.itian.okani.database.orm.Store;

public class OnStoresLoadedEvent {
    private List<Store> mlstStores;
    private int loadingMode;

    public OnStoresLoadedEvent(){
    }

    public OnStoresLoadedEvent(List<Store> lstStores,int loadingMode){
        this.mlstStores = lstStores;
        this.loadingMode = loadingMode;
    }

    public List<Store> getStores() {
        return mlstStores;
    }

    public void setStores(List<Store> storeList) {
        this.mlstStores = storeList;
    }

    public int getLoadingMode() {
        return loadingMode;
    }

    public void setLoadingMode(int loadingMode) {
        this.loadingMode = loadingMode;
    }
}
