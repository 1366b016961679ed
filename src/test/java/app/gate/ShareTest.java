/*
 * Checks the share screen. It shows a fixed text and, once storage access is granted, starts a
 * chooser. That chooser wraps a send intent with the same text and a saved image. Started
 * activities are read from Robolectric's queue one at a time, and each read removes one entry. The
 * permission test therefore empties the queue before it checks what each answer starts.
 */
package app.gate;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static app.gate.TestActivity.config;
import static app.gate.TestActivity.idle;
import static app.gate.TestActivity.press;
import static app.gate.TestActivity.start;
import static app.gate.TestActivity.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
   /**
    * The same text must appear on the screen and in the shared intent.
    */
   private static final String TEXT = "Try Gate: https://play.google.com/store/apps/details?id=app.gate";

   private static TestActivity shareScreen() throws Exception {
      TestActivity a = start(config("ANY_DEVICE"));
      // Drawer item 2 opens the share screen; pressing Share starts the share or a permission
      // request.
      a.select(2);
      View v = a.screen().requireView();
      assertEquals(TEXT, text(v, R.id.text));
      press(v, "Share");
      return a;
   }

   private static void assertShared(TestActivity a) {
      // Takes the next started activity from the queue, so a later call sees only what came after
      // it.
      Intent chooser = shadowOf(a).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
      // A stream extra shows that an image was attached to the text.
      assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
   }

   @Test
   public void sharesTextAndSavedImage() throws Exception {
      // Granting storage first lets Share go ahead without a request.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      assertShared(shareScreen());
   }

   @Test
   public void asksForTheStoragePermission() throws Exception {
      TestActivity a = shareScreen();
      ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
      assertEquals(203, request.requestCode);
      // Empties the queue so the check after denial sees only what the denial started.
      shadowOf(a).getNextStartedActivity();
      a.onRequestPermissionsResult(203, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
      idle();
      // A denied request starts nothing.
      assertNull(shadowOf(a).getNextStartedActivity());
      a.onRequestPermissionsResult(203, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
      idle();
      assertShared(a);
   }
}
