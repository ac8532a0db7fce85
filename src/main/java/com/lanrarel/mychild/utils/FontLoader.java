package com.lanrarel.mychild.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the regular Avenir typeface from the assets once, into a static field that every screen
 * reads. Before the first FontLoader is made, aveirRegular() returns null (the default font).
 */
public class FontLoader {

    private static Typeface avenirRegular;

    public FontLoader(Context context) {
        // Only the first FontLoader reads the asset. Later ones, with any Context, reuse the
        // loaded Typeface.
        if (avenirRegular == null) {
            avenirRegular = Typeface.createFromAsset(context.getAssets(), "AvenirNextLTPro-Regular.otf");
        }
    }

    public static Typeface aveirRegular() {
        return avenirRegular;
    }
}
