package com.lanrarel.mychild;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * A screen whose layout holds the app's Toolbar (R.id.toolbar with R.id.toolbar_title), as
 * BlogActivity sets it up. The up arrow closes the screen.
 */
public class ToolbarActivity extends AppCompatActivity {

    protected void setUpToolbar(String title, boolean upArrow) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after the setSupportActionBar call above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(upArrow);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(MainActivity.fonts.aveirRegular());
        mTitle.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow. It finishes this screen rather than opening a parent
        // one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
