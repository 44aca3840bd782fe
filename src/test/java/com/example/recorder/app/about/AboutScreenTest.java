/*
 * Builds the about activity under Robolectric and checks the version label and the two-link text.
 * It clicks each clickable span in turn and checks that every click starts AdWebActivity. The url
 * extra of each started intent must be the recorder.media system property followed by that page's
 * path.
 */
package com.example.recorder.app.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.example.recorder.R;
import com.example.recorder.app.web.AdWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about page as MineFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void showsTheVersionAndOpensPrivacyAndAgreementPagesOnThisMachine() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V 1.0.6", ((TextView) about.findViewById(R.id.code)).getText().toString());
        TextView links = about.findViewById(R.id.ysxy);
        assertEquals("《隐私政策》《用户协议》", links.getText().toString());
        // Spans are collected over the whole text and used by index, so the first must be the
        // privacy link and the second the agreement link, matching the pages array.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        String media = System.getProperty("recorder.media");
        String[] pages = {"luyin/privacy", "luyin/reg"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            // getNextStartedActivity removes the intent it returns, so the second pass sees only
            // the intent from the second click.
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(AdWebActivity.class.getName(), intent.getComponent().getClassName());
            // If recorder.media is unset, media is null, and string concatenation makes the
            // expected url begin with the text null.
            assertEquals(media + pages[i], intent.getStringExtra("url"));
        }
    }
}
