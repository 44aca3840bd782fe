package com.example.recorder.app.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.recorder.R;
import com.example.recorder.app.LYApplication;
import com.example.recorder.app.base.RingBaseActivity;

import app.audio2.MediaUrlUtils;

/**
 * AppWebActivity is an activity that hosts a WebView for displaying web content within the app.
 * It handles page loading, URL management, progress tracking, and title display.
 */
public class AppWebActivity extends RingBaseActivity implements View.OnClickListener {

    // Maximum progress value for the progress bar
    private static final int ANDROID_PROGRESS_BAR_MAX = 1000;

    public String url = "";         // URL to be loaded in the WebView
    public TextView titleView;      // TextView to display the page title
    public ImageView backButton;    // Back button for navigation
    public WebView webView;         // WebView instance to render web content
    public boolean hasTitle = false; // Flag to track if a custom title is provided
    public FrameLayout container;   // Container for the WebView

    /**
     * Creates and configures the WebView and loads the URL.
     */
    private void initWebView() {
        // Create and configure a new WebView
        webView = new WebView(this);
        // Index 0 places the WebView beneath any views already in the container.
        container.addView(webView, 0);

        // Clear cache and set various settings for the WebView
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String databaseDir = LYApplication.getInstance().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(databaseDir);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Set a custom key listener to handle back button presses
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key is handled only on ACTION_UP so that one press gives one back step.
                // Returning true consumes the key so the activity does not also handle it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Navigate back in the WebView history
                    goBackOrFinish();
                    return true;
                }
                return false;
            }
        });

        // Set WebViewClient and WebChromeClient
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        // Load the initial URL into the WebView
        webView.loadUrl(url);
    }

    /**
     * Navigates back in the WebView's history or finishes the activity if no history is available.
     */
    private void goBackOrFinish() {
        // Go back in the WebView history if possible, otherwise close the page
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Handles click events on the back button.
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            goBackOrFinish();
        }
    }

    /**
     * WebChromeClient implementation to track progress and title changes.
     */
    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // WebView reports progress as 0–100, and the bar's maximum is 1000, so the target is
            // progress*10 (for example, 60 gives 600).
            progress = newProgress;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            // progressRunnable is posted from here only while loading is true.
            if (loading) {
                handler.post(progressRunnable);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Set the title if available, otherwise use a space
            titleView.setText(TextUtils.isEmpty(title) ? " " : title);
        }
    };

    /**
     * WebViewClient implementation to handle URL loading events.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String loadUrl) {
            super.onPageFinished(view, loadUrl);
        }

        @Override
        public void onPageStarted(WebView view, String loadUrl, Bitmap favicon) {
            super.onPageStarted(view, loadUrl, favicon);
            loading = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String loadUrlString) {
            return super.shouldOverrideUrlLoading(view, loadUrlString);
        }
    };

    public ProgressBar progressBar;      // Progress bar for loading indicator
    public Handler handler;              // Handler for posting progress updates
    public boolean loading;              // Flag to track if loading is in progress
    public int progress;                 // Current progress value

    /**
     * Runnable to update the progress bar incrementally.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends only when the bar is at 1000 and the page reports 100. ProgressBar
            // clamps values to its maximum, so a last step that overshoots still lands on 1000.
            if (progressBar.getProgress() != ANDROID_PROGRESS_BAR_MAX || progress != 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
                if (loading) {
                    // While loading is set, the bar restarts from 0. loading is cleared at the end
                    // of this run, so the reset happens only once.
                    progressBar.setProgress(0);
                }
                // Each step adds 5, or 15 once the page reports 100. A bar already at or above the
                // target is left as is, but the runnable still reposts.
                if (progressBar.getProgress() < progress * 10) {
                    progressBar.setProgress(progressBar.getProgress() + (progress == 100 ? 15 : 5));
                }
                // Schedule the next step; slower while close to the reported progress
                handler.postDelayed(progressRunnable, (progress == 100 || (progress * 10 - progressBar.getProgress() >= 200) ? 1 : 100));
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (loading) {
                loading = false;
            }
        }
    };

    /**
     * Activity lifecycle callback - Called when the activity is created.
     * Initializes the layout, parses the intent, and sets up the UI components.
     * @param savedInstanceState The saved instance state of the activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        if (getIntent().hasExtra("uri")) {
            url = getIntent().getStringExtra("uri");
        }
        String title = "";
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            hasTitle = true;
        }
        // The value goes through MediaUrlUtils.toRingUrl even when no "uri" extra was given.
        url = MediaUrlUtils.toRingUrl(url);
        // Initialize UI components
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.pbWebLoading);
        progressBar.bringToFront();
        progressBar.setMax(ANDROID_PROGRESS_BAR_MAX);
        // A Handler created on the main thread runs progressRunnable on the UI thread, where
        // progressBar may be touched.
        handler = new Handler();
        titleView.setText(title);
        backButton.setOnClickListener(this);
        container = findViewById(R.id.flWebView);
        // Set up the WebView once the container is laid out
        container.post(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        });
    }

    /**
     * Activity lifecycle callback - Called when the activity is destroyed.
     * Cleans up the WebView and releases resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove all views from the container
        container.removeAllViews();
        // webView is still null if the activity is destroyed before the posted setup has run.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Starts the WebActivity with the specified URL.
     * @param context The context from which the activity is launched.
     * @param urlString The URL to be loaded in the WebView.
     */
    public static void start(Context context, String urlString) {
        Intent intent = new Intent(context, AppWebActivity.class);
        // This activity reads "uri", not "url", and the key must match the one read in onCreate.
        intent.putExtra("uri", urlString);
        context.startActivity(intent);
    }

    /**
     * Starts the WebActivity with the specified URL and title.
     * @param context The context from which the activity is launched.
     * @param urlString The URL to be loaded in the WebView.
     * @param title The title to be displayed in the activity.
     */
    public static void startWithTitle(Context context, String urlString, String title) {
        Intent intent = new Intent(context, AppWebActivity.class);
        intent.putExtra("uri", urlString);
        // The presence of this extra sets hasTitle, and the title is shown until the page sends
        // its own.
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

}
