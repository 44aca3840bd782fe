/*
 * Opens AdWebActivity with the privacy page URL that UrlUtils builds against the local
 * BackendServer. It then checks what the screen sets on its WebView and how it reacts to the
 * WebView's callbacks. ShadowWebView only records calls, so the test fetches the page itself,
 * feeds the title to the chrome client, and fills the back history by hand. Back is then pressed
 * twice.
 */
package com.example.recorder.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.example.recorder.R;
import com.example.recorder.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.audio2.UrlUtils;

/** The web page screen as AboutActivity's privacy link opens it, on the backend stand-in's pages. */
@RunWith(RobolectricTestRunner.class)
public class AdWebScreenTest {

    @Test
    public void loadsThePageShowsItsTitleAndBackStepsThroughFollowedLinks() throws Exception {
        // The shared server is obtained before any URL below is fetched from it.
        BackendServer.shared();
        String privacy = UrlUtils.toFullUrl("/luyin/privacy");
        String agreement = UrlUtils.toFullUrl("/luyin/reg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class).putExtra("url", privacy);
        AdWebActivity web = Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals(privacy, shadow.getLastLoadedUrl());
        // Mixed content is refused, so an https page cannot pull in http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());

        // Robolectric's WebView fetches nothing: the test plays the engine, reading the served
        // page and reporting its title.
        String html;
        try (InputStream page = new URL(privacy).openStream()) {
            html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Text between the first <title> and </title> tags; 7 is the length of "<title>".
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadow.getWebChromeClient().onReceivedTitle(web.webView, title);
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // A followed link is left to the WebView, which loads it once (one history entry).
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web.webView, agreement));
        // Still the privacy URL: returning false did not make the activity call loadUrl itself.
        assertEquals(privacy, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(privacy);
        shadow.pushEntryToHistory(agreement);

        web.onBackPressed();
        // The first back press, with history behind it, goes back inside the WebView and does not
        // close the screen.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        // The second press closes the activity.
        assertTrue(web.isFinishing());
    }
}
