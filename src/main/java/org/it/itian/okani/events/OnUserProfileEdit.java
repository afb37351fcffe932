package org.it.itian.okani.events;

/**
 * Tells other screens that the user's profile changed: the image path (a URL or a file URI) and
 * the user name.
 */
public class OnUserProfileEdit {
    private String mstrImagePath;
    private String mstrUserName;

    public OnUserProfileEdit(String strImagePath, String strUserName) {
        mstrImagePath = strImagePath;
        mstrUserName = strUserName;
    }

    /**
     * May be a URL or a file URI, so whoever loads it must handle both kinds.
     */
    public String getImagePath() {
        return mstrImagePath;
    }

    public String getUserName() {
        return mstrUserName;
    }
}
