/*
 * Loads each named font from assets once and serves later calls from a static map.
 */
package app.util3;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from assets/fonts/NAME.ttf, each loaded once. */
public class FontCache {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface loadTypeface(Context context, String name) {
        // synchronized keeps two threads from loading the same name twice. E.g. "digits" reads
        // assets/fonts/digits.ttf.
        Typeface typeface = CACHE.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            CACHE.put(name, typeface);
        }
        return typeface;
    }
}
