/*
 * Stand-in for Google Play services' SignInButton (com.google.android.gms.common), which can't be
 * had here: a plain view for layouts to name.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {

    /**
     * Draws no Google button.
     */
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
