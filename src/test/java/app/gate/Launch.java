/*
 * Prints a launched app's title, the current screen, any open dialog message and the drawer items,
 * then saves a screenshot. A single test builds the real launcher and drains the main looper, so
 * every screen and dialog it posted has appeared. Only then does it read the fragment container,
 * the newest dialog and the navigation menu. Last, it renders the window into a bitmap.
 */
package app.gate;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with its shipped config, prints what the screen shows and writes a screenshot to
 * target/screen.png: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

   @Test
   public void launch() throws Exception {
      MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
      // Drains work the activity posted during setup, so fragments and dialogs are in place before
      // they are read.
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("Title: " + a.getTitle());
      // An empty container means no screen covers the home view.
      Fragment screen = a.getSupportFragmentManager().findFragmentById(R.id.container);
      System.out.println("Screen: " + (screen != null ? screen.getClass().getSimpleName() : "home"));
      Dialog d = ShadowDialog.getLatestDialog();
      // The latest dialog may already be dismissed, so only a showing one is reported.
      if (d != null && d.isShowing()) {
         TextView m = d.findViewById(android.R.id.message);
         System.out.println("Dialog: " + (m != null ? m.getText() : d.getClass().getSimpleName()));
      }
      Menu menu = a.getNavigationView().getMenu();
      for (int i = 0; i < menu.size(); i++) System.out.println("Drawer: " + menu.getItem(i).getTitle());
      View v = a.getWindow().getDecorView();
      // Uses the decor view's laid-out size, so it must run after setup has measured the window.
      Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
      v.draw(new Canvas(b));
      // The path is relative to the working directory, so the target folder must already exist or
      // the stream throws.
      try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
         b.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
   }
}
