/*
 * About screen that shows a version label and a back button. It also builds one line with two
 * clickable links: the privacy policy and the user agreement. Each link turns its relative path
 * into a full URL with `UrlUtils.toFullUrl` and opens it in `AdWebActivity`.
 */
package com.example.recorder.app.about;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.audio2.UrlUtils;

import com.blankj.utilcode.util.SpanUtils;
import com.example.recorder.R;
import com.example.recorder.app.base.LyBaseActivity;
import com.example.recorder.app.web.AdWebActivity;

public class AboutActivity extends LyBaseActivity {

  public TextView agreementText;
  public View backView;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_activity);
    ((TextView) findViewById(R.id.code)).setText("V " + "1.0.6");
    agreementText = findViewById(R.id.ysxy);
    backView = findViewById(R.id.iv_back_bg);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    // Each `setForegroundColor` and `setClickSpan` applies to the text appended just before it, so
    // every link is styled and made clickable separately.
    SpanUtils.with(agreementText)
      .append("《隐私政策》")
      .setForegroundColor(Color.parseColor("#FF4A90E2"))
      .setClickSpan(new ClickableSpan() {
        @Override public void onClick(@NonNull View view) {
          String url = UrlUtils.toFullUrl("/luyin/privacy");
          AdWebActivity.start(AboutActivity.this, url);
        }

        // Overrides the span's default link drawing: keeps the blue color and removes the
        // underline.
        @Override public void updateDrawState(@NonNull TextPaint ds) {
          ds.setColor(Color.parseColor("#FF4A90E2"));
          ds.setUnderlineText(false);
        }
      })
      .append("《用户协议》")
      .setForegroundColor(Color.parseColor("#FF4A90E2"))
      .setClickSpan(new ClickableSpan() {
        @Override public void onClick(@NonNull View view) {
          String url = UrlUtils.toFullUrl("/luyin/reg");
          AdWebActivity.start(AboutActivity.this, url);
        }

        @Override public void updateDrawState(@NonNull TextPaint ds) {
          ds.setColor(Color.parseColor("#FF4A90E2"));
          ds.setUnderlineText(false);
        }
      })
      .create();
    // Without a `LinkMovementMethod` the `TextView` would not dispatch taps to the `ClickableSpan`
    // handlers.
    agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    // A transparent highlight hides the background flash when a link is pressed.
    agreementText.setHighlightColor(
      agreementText.getResources()
        .getColor(android.R.color.transparent));
  }
}
