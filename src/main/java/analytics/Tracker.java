/*
 * Writes the app's start and trial-expiry events to the Android log under the "AB-Tracker" tag,
 * each prefixed with the title that init stored.
 */
package analytics;

import android.app.Activity;
import android.util.Log;

import app.gate.Analytics;
import config.AppConfig;

/**
 * The app's own tracker: it records its events to the log under "AB-Tracker".
 */
public class Tracker implements Analytics {
   /**
    * Stays empty until init runs, so an event logged before it has no title in front.
    */
   private String app = "";

   public void init(Activity activity, AppConfig config) {
      app = config.getTitle();
   }

   public void start() {
      Log.i("AB-Tracker", app + ": start");
   }

   @Override
   public void onTrialExpired() {
      Log.i("AB-Tracker", app + ": trial expired");
   }
}
