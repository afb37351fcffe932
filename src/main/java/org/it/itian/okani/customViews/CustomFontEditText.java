/*
 * Each of the three constructors runs the matching EditText constructor, then sets the typeface
 * FontCache returns for CustomFontTextView.FONT_NAME.
 */
package org.it.itian.okani.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import org.it.itian.okani.utl.FontCache;

/**
 * An EditText drawn in the app's font.
 */
public class CustomFontEditText extends EditText {

    public CustomFontEditText(Context context) {
        super(context);
        // Reading the name from CustomFontTextView keeps the edit text and the text views on one
        // font file.
        setTypeface(FontCache.getTypeface(CustomFontTextView.FONT_NAME, context));
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.getTypeface(CustomFontTextView.FONT_NAME, context));
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontCache.getTypeface(CustomFontTextView.FONT_NAME, context));
    }
}
