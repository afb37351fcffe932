/*
 * Holds one entry for a chooser: an icon, a title, a package name and an app name. All are set in
 * the constructor and only read afterwards, since the class has no setters.
 */
package org.it.itian.okani.adapter.dto;

import android.graphics.drawable.Drawable;

public class ChooserItem {

    private Drawable mDrawable;
    private String mTitle;
    private String mPackageName;
    private String strAppName;

    public ChooserItem(Drawable objDrawable, String strTitle, String strPackageName, String appName) {
        mDrawable = objDrawable;
        mTitle = strTitle;
        mPackageName = strPackageName;
        strAppName = appName;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return strAppName;
    }
}
