package org.it.itian.okani.adapter.dto;

/**
 * One row of store info: an icon drawable resource (-1 for none) and the text shown.
 */
public class InfoItem {

    private int mintDrawableResource;
    private String mstrTitle;

    /**
     * Both values are fixed here; there are no setters.
     */
    public InfoItem(int intDrawableResource, String strTitle) {
        mintDrawableResource = intDrawableResource;
        mstrTitle = strTitle;
    }

    public int getDrawableResource() {
        return mintDrawableResource;
    }

    public String getTitle() {
        return mstrTitle;
    }
}
