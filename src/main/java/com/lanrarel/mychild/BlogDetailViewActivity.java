package com.lanrarel.mychild;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Loads the "url" extra in a WebView: with "from" 1 a blog's source page, with "from" 2 a
 * doctor's practice page for booking.
 */
public class BlogDetailViewActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Any "from" other than 2, including a missing one, gets the "Blog" title.
        setUpToolbar(getIntent().getIntExtra("from", 1) == 2 ? "Book an appointment" : "Blog", true);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Setting a WebViewClient also keeps link taps inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
