/*
 * Runs the app under Robolectric and records what it shows. It picks the activity class from the
 * launch.activity system property, starts the stub server through TestApp, and signs in only when
 * launch.user is set. It then launches and settles the activity, prints its visible view tree and
 * saves a PNG of the window. The annotations give it the app runner, native graphics so drawing
 * yields real pixels, and a 360 by 640 dp xhdpi screen, which is 720 by 1280 pixels.
 */
package com.talvivan.myacurite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * README's run command: not a test (surefire's default includes skip it). It starts the stand-in
 * server, points the app's base-URL setting at it, launches the manifest's launcher activity,
 * prints the texts on screen and saves target/screenshots/launch.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  @Test
  public void launch() throws Exception {
    String name = System.getProperty("launch.activity", "com.talvivan.myacurite.MyAcuRiteActivity");
    Class<? extends Activity> cls;
    try {
      // A class that exists but is not an Activity fails here with ClassCastException, not with
      // the message below.
      cls = Class.forName(name).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      // Returns before any server is started, so the run ends without failing.
      System.out.println(name + " is not built yet (README, \"Left out\")");
      return;
    }
    StubServer server = TestApp.startServer();
    System.out.println("stand-in server at " + server.baseUrl());
    if (System.getProperty("launch.user") != null) {
      // launch.password may be unset, in which case null is passed as the password.
      TestApp.signIn(System.getProperty("launch.user"), System.getProperty("launch.password"));
    }
    Activity activity = TestApp.launch(cls);
    TestApp.settle();
    View root = activity.getWindow().getDecorView();
    dump(root, "");
    File png = new File("target/screenshots/launch.png");
    // The decor view must already be laid out: a zero width or height makes createBitmap throw
    // IllegalArgumentException.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // The white fill keeps transparent areas of the window from being saved as transparent pixels.
    canvas.drawColor(Color.WHITE);
    root.draw(canvas);
    // Creates target/screenshots relative to the working directory if it is missing.
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("launched " + activity.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    server.stop();
  }

  /**
   * Prints the tree depth-first, two spaces deeper per level, and skips any view that is not
   * VISIBLE together with its whole subtree. For example, a FrameLayout holding a TextView "Hi"
   * prints FrameLayout and then the TextView line indented by two spaces with "Hi" quoted.
   */
  static void dump(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
