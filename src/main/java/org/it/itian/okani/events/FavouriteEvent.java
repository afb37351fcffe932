/*
 * Event object carrying one Offer; the no-argument constructor leaves it null until setOffer is
 * called.
 */
package org.it.itian.okani.events;

import org.it.itian.okani.database.orm.Offer;

public class FavouriteEvent {
    private Offer mObjOffer;

    public FavouriteEvent(){
    }

    public FavouriteEvent(Offer objOffer){
        mObjOffer = objOffer;
    }

    public Offer getOffer() {
        return mObjOffer;
    }

    public void setOffer(Offer objOffer) {
        this.mObjOffer = objOffer;
    }
}
