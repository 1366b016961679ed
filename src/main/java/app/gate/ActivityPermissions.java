/*
 * Wraps one activity so callers can check a single runtime permission and ask for it with their
 * own request code.
 */
package app.gate;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for runtime permissions on behalf of an activity; the answer comes back to its
 * onRequestPermissionsResult with the request code.
 */
public class ActivityPermissions {
   private final Activity activity;

   public ActivityPermissions(Activity activity) {
      this.activity = activity;
   }

   /**
    * True only when the permission is already granted; a denied permission and one never asked for
    * both give false.
    */
   public boolean has(String permission) {
      return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
   }

   /**
    * Asks for one permission at a time; the activity receives the outcome with this requestCode,
    * so callers need distinct codes to tell answers apart.
    */
   public void request(String permission, int requestCode) {
      ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
   }
}
