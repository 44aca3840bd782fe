package com.example.recorder.app.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.recorder.R;
import com.example.recorder.app.LYApplication;
import com.example.recorder.app.base.LyBaseActivity;

import app.audio2.UrlUtils;

/**
 * AdWebActivity displays a web page in an embedded WebView and shows the page title.
 * It handles loading the URL, tracking page titles, and releasing the WebView.
 */
public class AdWebActivity extends LyBaseActivity {
    // UI components
    public FrameLayout container;
    public TextView titleView;
    public View backView;
    public WebView webView;

    // Stores the URL to load
    public String url = "";

    // Callback interface for handling events from WebChromeClient
    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Update title dynamically based on webpage content
            titleView.setText(title);
        }
    };

    /**
     * Creates and configures the WebView and loads the URL.
     */
    private void initWebView() {
        // The WebView is created in code and added to the container so onDestroy can detach it and
        // destroy it.
        webView = new WebView(this);
        // Add the web view to container for embedding
        container.addView(webView);

        // Apply extensive settings for richer browsing experience
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is a private "cache" directory taken from the application instance,
        // not from this activity.
        String databaseDir = LYApplication.getInstance().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databaseDir);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true); // Enable scaling content to fit screen width
        webView.getSettings().setLoadWithOverviewMode(true);

        // Enable zooming capabilities
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Handle cached resources
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Mixed content mode exists only from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Set custom web view client to control navigation behavior
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                // Links load in this WebView instead of being handed to another app.
                return super.shouldOverrideUrlLoading(view, loadUrl);
            }
        });

        // Use Chrome-like functionality for title updates
        webView.setWebChromeClient(chromeClient);

        // Load initial URL
        webView.loadUrl(url);
    }

    /**
     * Override back button behavior to navigate within web history if possible.
     */
    @Override
    public void onBackPressed() {
        // If there is no WebView or no page history, the back press closes the activity.
        if (webView != null && webView.canGoBack()) {
            // Return back button to previous webpage
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Activity lifecycle callback - Called when the activity is created.
     * Sets up the layout, extracts intent data, and initializes views.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_web);

        // Extract URL from the launching intent
        if (getIntent() != null) {
            if (getIntent().hasExtra("url")) {
                url = getIntent().getStringExtra("url");
                url = UrlUtils.toFullUrl(url);
            }
        }

        // Initialize layout components
        findViewById(R.id.iv_back_bg).setOnClickListener(finishListener);
        container = findViewById(R.id.container);
        titleView = findViewById(R.id.tv_title);

        // This must run after container is assigned, because the WebView is added to it.
        initWebView();
    }

    /**
     * Activity lifecycle callback - Called when the activity is destroyed.
     * Cleans up the web view and resets references to prevent memory leaks.
     */
    @Override
    public void onDestroy() {
        // Properly dispose of web view instance
        if (container != null) {
            // The WebView is detached from the view hierarchy first, since destroy() is meant to
            // be called after removal.
            container.removeAllViews();
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }
        // The client reference is dropped before super.onDestroy().
        chromeClient = null;
        super.onDestroy();
    }

    /**
     * Static method to start the AdWebActivity with a specific URL.
     *
     * @param ctx Context from where the activity is launched
     * @param url URL to be loaded into the web view
     */
    public static void start(Context ctx, String url){
        // The extra key "url" must match the one read in onCreate.
        Intent intent = new Intent(ctx, AdWebActivity.class);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }
}
