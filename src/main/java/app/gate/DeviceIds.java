/*
 * Collects the device ids the platform will give: ANDROID_ID is always asked for, and the
 * telephony id only when READ_PHONE_STATE is granted. The permission helpers go through
 * ActivityPermissions with request code 200. getIds queries the platform on every call, so a grant
 * takes effect on the next call without any reset.
 */
package app.gate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import util.TextUtil;

/**
 * This device's ids: ANDROID_ID, and the phone's id once READ_PHONE_STATE is granted.
 */
public class DeviceIds {
   private final Context context;

   public DeviceIds(Context context) {
      this.context = context;
   }

   @SuppressLint({"HardwareIds", "MissingPermission"})
   public List<String> getIds() {
      // ANDROID_ID comes first, then the phone's id; empty or null values are left out, so the
      // list can be empty.
      List<String> ids = new ArrayList<>();
      String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (TextUtil.isNotEmpty(id)) ids.add(id);
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // The permission is checked first; without it the telephony id is not asked for at all.
      if (tm != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
         try {
            id = tm.getDeviceId();
            if (TextUtil.isNotEmpty(id)) ids.add(id);
         } catch (SecurityException e) {
            // the platform keeps the phone's id from apps that are not privileged
         }
      }
      return ids;
   }

   public boolean hasIds() {
      // Runs the full query of getIds on every call.
      return !getIds().isEmpty();
   }

   /**
    * From API 23 on, the phone's id needs the permission to be granted at run time.
    */
   public boolean needsPermission() {
      return Build.VERSION.SDK_INT >= 23;
   }

   public boolean hasPermission(ActivityPermissions permissions) {
      return permissions.has(Manifest.permission.READ_PHONE_STATE);
   }

   public void requestPermission(ActivityPermissions permissions) {
      // The answer reaches the activity's onRequestPermissionsResult with request code 200.
      permissions.request(Manifest.permission.READ_PHONE_STATE, 200);
   }
}
