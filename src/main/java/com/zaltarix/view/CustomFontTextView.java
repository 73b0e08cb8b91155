/*
 * Gives the text view a custom typeface loaded through FontCache with the application context.
 */
package com.zaltarix.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util3.FontCache;

public class CustomFontTextView extends TextView {

    /**
     * Guards the font setup so it runs at most once per instance.
     */
    private boolean fontApplied;

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is applied as soon as the view is built, so XML-inflated and code-created views
        // both get it.
        applyCustomFont();
    }

    private void applyCustomFont() {
        if (!fontApplied) {
            fontApplied = true;
            Typeface customFont = FontCache.loadTypeface(
                    getContext().getApplicationContext(),
                    "Reducto_Condensed_SSi_Condensed");
            setTypeface(customFont);
        }
    }

}
