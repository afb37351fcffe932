/*
 * Carries one search string, set at construction and replaceable through setSearchString; null is
 * stored as given.
 */
package org.it.itian.okani.events;

public class SearchEvent {
    private String mstrSearch;

    public SearchEvent(String mstrSearch){
        this.mstrSearch = mstrSearch;
    }

    public String getSearchString() {
        return mstrSearch;
    }

    public void setSearchString(String strSearch){
        mstrSearch = strSearch;
    }
}
