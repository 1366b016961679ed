/*
 * Reads the trial settings from the config; a missing flag reads as false.
 */
package model;

import org.json.JSONObject;

import java.util.Calendar;

public class TrialPeriod {
   private final JSONObject json;

   public TrialPeriod(JSONObject json) {
      this.json = json;
   }

   public boolean isEnabled() {
      return json.optBoolean("enabled");
   }

   /**
    * Expired once "days" whole days have passed since the start.
    */
   public boolean isExpired(Calendar start, Calendar now) {
      // Cloned, so the caller's start is left unchanged. A start at 09:00 with 30 days ends at
      // 09:00 thirty days later, and a now equal to that end already counts as expired. A missing
      // "days" makes the trial expired from its start onward.
      Calendar end = (Calendar) start.clone();
      end.add(Calendar.DAY_OF_YEAR, json.optInt("days"));
      return !now.before(end);
   }

   public String getMessage() {
      return json.optString("message");
   }

   public boolean closesApp() {
      return json.optBoolean("closes-app");
   }
}
