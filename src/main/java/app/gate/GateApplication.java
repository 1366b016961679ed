/*
 * Keeps app-wide state: a count of resumed activities for the foreground check, a pending
 * permission request code, and single shared DeviceIds, SessionInfo and Tracker objects.
 * Activities report their resume and pause here. A pending code is set, read and cleared through
 * three separate calls, with -1 standing for none.
 */
package app.gate;

import android.app.Application;

import analytics.Tracker;

/**
 * Knows whether one of the app's activities is in the foreground, holds a permission result that
 * came while none was, and the objects that live as long as the app.
 */
public class GateApplication extends Application {
   /**
    * Goes up on each resume and down on each pause, so every onActivityResumed needs a matching
    * onActivityPaused; e.g. A resumed, B resumed, A paused leaves 1, still in the foreground.
    */
   private int resumed = 0;
   /**
    * -1 means nothing is pending, so a request code of -1 cannot be held.
    */
   private int pendingRequestCode = -1;
   private DeviceIds deviceIds;
   private final SessionInfo sessionInfo = new SessionInfo();
   private final Tracker tracker = new Tracker();

   public boolean isInForeground() {
      return resumed > 0;
   }

   public void onActivityResumed() {
      resumed++;
   }

   public void onActivityPaused() {
      resumed--;
   }

   public void setPendingRequestCode(int code) {
      pendingRequestCode = code;
   }

   public boolean hasPendingPermissionResult() {
      return pendingRequestCode != -1;
   }

   public int getPendingRequestCode() {
      return pendingRequestCode;
   }

   public void clearPendingPermissionResult() {
      pendingRequestCode = -1;
   }

   public DeviceIds getDeviceIds() {
      // Created on first use with the application as its context, then shared.
      if (deviceIds == null) deviceIds = new DeviceIds(this);
      return deviceIds;
   }

   public SessionInfo getSessionInfo() {
      return sessionInfo;
   }

   public Tracker getTracker() {
      return tracker;
   }

   public Class getHomeActivityClass() {
      return MainActivity.class;
   }

   /**
    * The activity class "app.gate.NameActivity", or null when the app has none by that name.
    */
   public Class getActivityClass(String name) {
      try {
         // E.g. the name "Settings" looks up app.gate.SettingsActivity; the name is used as given,
         // with no change of case.
         return Class.forName("app.gate." + name + "Activity");
      } catch (ClassNotFoundException e) {
         return null;
      }
   }

   public static class SessionInfo {
      private String deviceLabel;

      public String getDeviceLabel() {
         return deviceLabel;
      }

      public void setDeviceLabel(String label) {
         deviceLabel = label;
      }
   }
}
