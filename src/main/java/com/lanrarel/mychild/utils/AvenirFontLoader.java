/*
 * Caches three Avenir typefaces from the app's assets in static fields and applies them to views.
 * loadFonts fills all three up front and unloadFonts clears them. Each setter also loads its own
 * typeface from the first view's context when its field is still null, so callers may skip
 * loadFonts. Each setter then walks the given views and sets the typeface on the TextView and
 * widget types it checks for, leaving any other view unchanged.
 */
package com.lanrarel.mychild.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class AvenirFontLoader {

    /**
     * Shared across the whole process; null means the font was never loaded or was cleared by
     * unloadFonts, and the setters treat null as a cue to load it again from assets.
     */
    private static Typeface avenirBold, avenirRegular, avenirMedium;

    /**
     * Reads all three font files on every call, replacing any typefaces already cached; the
     * context is used only for its assets and is not stored.
     */
    public static void loadFonts(Context context) {
        avenirBold = Typeface.createFromAsset(context.getAssets(), "AvenirNextLTPro-Bold.otf");
        avenirRegular = Typeface.createFromAsset(context.getAssets(), "AvenirNextLTPro-Regular.otf");
        avenirMedium = Typeface.createFromAsset(context.getAssets(), "AvenirNextLTPro-MediumCn.otf");
    }

    /**
     * Drops the cached references so the typefaces can be collected; later setter calls load them
     * again on demand.
     */
    public static void unloadFonts() {
        avenirBold = null;
        avenirRegular = null;
        avenirMedium = null;
    }

    public static void setAvenirBoldTypeface(View... views) {
        // A null array returns with no changes; a non-null array needs at least one element while
        // the font is not loaded, because views[0] supplies the context for loading it.
        if (views != null) {
            if (avenirBold == null) {
                avenirBold = Typeface.createFromAsset(views[0].getContext().getAssets(), "AvenirNextLTPro-Bold.otf");
            }
            // Each view takes the first branch whose type it is an instance of; a plain View or a
            // layout matches none of the checks and keeps its current font.
            for (int i = 0; i < views.length; i++) {
                {
                    if (views[i] instanceof TextView) {
                        TextView textView = (TextView) views[i];
                        textView.setTypeface(avenirBold);
                    } else if (views[i] instanceof EditText) {
                        EditText editText = (EditText) views[i];
                        editText.setTypeface(avenirBold);
                    } else if (views[i] instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) views[i];
                        radioButton.setTypeface(avenirBold);
                    } else if (views[i] instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) views[i];
                        checkBox.setTypeface(avenirBold);
                    } else if (views[i] instanceof AutoCompleteTextView) {
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) views[i];
                        autoCompleteTextView.setTypeface(avenirBold);
                    } else if (views[i] instanceof Button) {
                        Button button = (Button) views[i];
                        button.setTypeface(avenirBold);
                    }
                }
            }
        }
    }

    /**
     * Follows the same steps as setAvenirBoldTypeface, using the regular font file and its own
     * cached field.
     */
    public static void setRegularTypeface(View... views) {
        if (views != null) {
            // Loads on demand here too, with the same need for a first view while the cache is
            // empty.
            if (avenirRegular == null) {
                avenirRegular = Typeface.createFromAsset(views[0].getContext().getAssets(), "AvenirNextLTPro-Regular.otf");
            }
            for (int i = 0; i < views.length; i++) {
                {
                    if (views[i] instanceof TextView) {
                        TextView textView = (TextView) views[i];
                        textView.setTypeface(avenirRegular);
                    } else if (views[i] instanceof EditText) {
                        EditText editText = (EditText) views[i];
                        editText.setTypeface(avenirRegular);
                    } else if (views[i] instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) views[i];
                        radioButton.setTypeface(avenirRegular);
                    } else if (views[i] instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) views[i];
                        checkBox.setTypeface(avenirRegular);
                    } else if (views[i] instanceof AutoCompleteTextView) {
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) views[i];
                        autoCompleteTextView.setTypeface(avenirRegular);
                    } else if (views[i] instanceof Button) {
                        Button button = (Button) views[i];
                        button.setTypeface(avenirRegular);
                    }
                }
            }
        }
    }

    /**
     * Follows the same steps as setAvenirBoldTypeface, using the MediumCn font file and its own
     * cached field.
     */
    public static void setMediumTypeface(View... views) {
        if (views != null) {
            // Loads on demand, so views[0] must exist whenever the medium typeface has not been
            // loaded yet.
            if (avenirMedium == null) {
                avenirMedium = Typeface.createFromAsset(views[0].getContext().getAssets(), "AvenirNextLTPro-MediumCn.otf");
            }
            for (int i = 0; i < views.length; i++) {
                {
                    if (views[i] instanceof TextView) {
                        TextView textView = (TextView) views[i];
                        textView.setTypeface(avenirMedium);
                    } else if (views[i] instanceof EditText) {
                        EditText editText = (EditText) views[i];
                        editText.setTypeface(avenirMedium);
                    } else if (views[i] instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) views[i];
                        radioButton.setTypeface(avenirMedium);
                    } else if (views[i] instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) views[i];
                        checkBox.setTypeface(avenirMedium);
                    } else if (views[i] instanceof AutoCompleteTextView) {
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) views[i];
                        autoCompleteTextView.setTypeface(avenirMedium);
                    } else if (views[i] instanceof Button) {
                        Button button = (Button) views[i];
                        button.setTypeface(avenirMedium);
                    }
                }
            }
        }
    }

}
