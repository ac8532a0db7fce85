package com.lanrarel.mychild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrarel.mychild.homescreen.apicalls.GetUserDetails;
import com.lanrarel.mychild.model.CachingObj;
import com.lanrarel.mychild.model.User;

/**
 * Shows the disclaimer. With "from" 0 (right after login or sign-up) the user agrees and is
 * carried on: GetUserDetails loads the user and opens the home screen, which sends a user without
 * children on to adding one. With "from" 1 (the drawer) it is only read.
 */
public class DisclamerActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclamer);

        // A missing "from" counts as 1, the read-only case.
        final boolean afterLogin = getIntent().getIntExtra("from", 1) == 0;
        // After login the up arrow is hidden, and the accept button is the way on.
        setUpToolbar("Disclaimer", !afterLogin);
        ((TextView) findViewById(R.id.disclaimer_text)).setTypeface(MainActivity.fonts.aveirRegular());

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Button accept = (Button) findViewById(R.id.accept);
        accept.setVisibility(afterLogin ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the user cached under "user" at login or sign-up; the progress bar is
                // shown while it loads.
                User user = (User) CachingObj.readObject(DisclamerActivity.this, "user");
                new GetUserDetails().getUserDetails(progressBar, DisclamerActivity.this, user);
            }
        });
    }

    /**
     * No "from" is put, so the screen opens read-only.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, DisclamerActivity.class);
    }
}
