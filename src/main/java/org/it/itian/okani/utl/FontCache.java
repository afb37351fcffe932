/*
 * Loads each typeface from the assets fonts folder only once and returns the same Typeface on
 * later requests with that name. The shared map stays locked for both the lookup and the load, so
 * two threads cannot create the same font twice.
 */
package org.it.itian.okani.utl;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache
{
    private static Map<String, Typeface> typefaceMap = new HashMap<>();

    public static Typeface getTypeface(final String fontName, Context context)
    {
        Typeface customFontTypeface;
        synchronized (typefaceMap)
        {
            if (typefaceMap.containsKey(fontName))
            {
                customFontTypeface = typefaceMap.get(fontName);
            }
            else
            {
                customFontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                typefaceMap.put(fontName, customFontTypeface);
            }
        }

        return customFontTypeface;
    }
}
