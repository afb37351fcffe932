/*
 * All three constructors run the matching TextView constructor and then set the typeface FontCache
 * returns for FONT_NAME. Because this comes after the attributes are applied, any typeface set in
 * XML is replaced.
 */
package org.it.itian.okani.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.it.itian.okani.utl.FontCache;

/**
 * A TextView drawn in the app's font.
 */
public class CustomFontTextView extends TextView {

    /**
     * The file name passed to FontCache; CustomFontEditText reads it too, so changing it changes
     * both widgets.
     */
    public static final String FONT_NAME = "Montserrat-Regular.ttf";

    public CustomFontTextView(Context context) {
        super(context);
        setTypeface(FontCache.getTypeface(FONT_NAME, context));
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getTypeface(FONT_NAME, context));
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontCache.getTypeface(FONT_NAME, context));
    }
}
