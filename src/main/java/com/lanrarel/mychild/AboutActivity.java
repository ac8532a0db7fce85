/*
 * Shows the static "About us" text under the app's toolbar, with an up arrow, in the aveirRegular
 * font.
 */
package com.lanrarel.mychild;

import android.os.Bundle;
import android.widget.TextView;

/**
 * "About us": what the app does.
 */
public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUpToolbar and findViewById can find their views.
        setContentView(R.layout.activity_about);
        setUpToolbar("About us", true);
        ((TextView) findViewById(R.id.about_text)).setTypeface(MainActivity.fonts.aveirRegular());
    }
}
