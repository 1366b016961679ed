/*
 * Reads each value from the stored preferences first, then from the config, and uses "en" or "100"
 * when both are missing.
 */
package profile;

import org.json.JSONObject;

import config.Preferences;
import util.TextUtil;

/**
 * The user's language and text scale: the config's values until the settings change them.
 */
public class UserProfile {
   private final JSONObject json;
   private final Preferences prefs;

   public UserProfile(JSONObject json, Preferences prefs) {
      this.json = json;
      this.prefs = prefs;
   }

   public String getLanguageCode() {
      return prefs.getString("interface-language", json.optString("language", "en"));
   }

   /**
    * A percentage; 100 is the platform's size.
    */
   public int getTextScale() {
      // Text that is not a whole number gives 0, so a stored "big" means a scale of 0.
      return TextUtil.toInt(prefs.getString("text-scale", json.optString("text-scale", "100")));
   }

   public Language getLanguage() {
      return new Language(getLanguageCode());
   }
}
