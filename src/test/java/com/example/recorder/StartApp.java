/*
 * Boots the manifest Application under Robolectric with native graphics and builds the launcher
 * activity from the launch intent's component. It lets the main looper run for two seconds, prints
 * the visible texts of the decor view tree, then measures, lays out and draws that tree into a
 * 1080×1920 bitmap saved as PNG. When the package has no launch intent it prints a message and
 * returns early.
 */
package com.example.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric (README: mvn -Pstart test): the manifest's Application, then
 * its launcher activity if it has one; prints the visible texts and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    // The backend stand-in that the app's hosts (recorder.api, recorder.media) point at.
    System.out.println("Backend stand-in: " + com.example.recorder.server.BackendServer.shared().url());
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application started: " + app.getClass().getName());
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (launch == null) {
      System.out.println("The manifest has no launcher activity yet.");
      return;
    }
    Class<? extends Activity> type =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, launch).setup().get();
    // Gives posted and delayed main-thread work two seconds of looper time before the views are
    // read.
    ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    View decor = activity.getWindow().getDecorView();
    System.out.println("Activity started: " + type.getName());
    printTexts(decor);
    int width = 1080;
    int height = 1920;
    // The decor view is measured and laid out at a fixed phone size, so the drawing does not
    // depend on the emulated screen.
    decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // Written to the target folder under the working directory; FileOutputStream does not create
    // that folder.
    File out = new File(System.getProperty("user.dir"), "target/screenshot.png");
    try (FileOutputStream stream = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Screenshot: " + out);
  }

  /**
   * Depth-first walk that skips any view that is not VISIBLE, together with all its children, and
   * prints only TextViews whose text is non-empty.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  text: " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
