/*
 * Pairs a list of Offer objects with an int loading mode; the empty constructor leaves the list
 * null and the mode 0 until the setters assign them, and neither value is checked.
 */
package org.it.itian.okani.events;

import java.util.List;

import org.it.itian.okani.database.orm.Offer;

public class OnOffersLoadedEvent {
    private List<Offer> mlstOffer;
    private int loadingMode;

    public OnOffersLoadedEvent(){
    }

    public OnOffersLoadedEvent(List<Offer> lstOffer,int loadingMode){
        this.mlstOffer = lstOffer;
        this.loadingMode = loadingMode;
    }

    public List<Offer> getMlstOffer() {
        return mlstOffer;
    }

    public void setMlstOffer(List<Offer> mlstOffer) {
        this.mlstOffer = mlstOffer;
    }

    public int getLoadingMode() {
        return loadingMode;
    }

    public void setLoadingMode(int loadingMode) {
        this.loadingMode = loadingMode;
    }
}
