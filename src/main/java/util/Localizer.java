/*
 * One shared instance holds the app data given through setData; until that is set, every lookup
 * gives null.
 */
package util;

import config.AppData;
import model.LocalizedText;

/**
 * Looks up the interface texts of the config in the user's current language.
 */
public enum Localizer {
   INSTANCE;

   private AppData data;

   public void setData(AppData data) {
      this.data = data;
   }

   /**
    * Returns null for an id that the config does not hold.
    */
   public String get(String id) {
      LocalizedText t = data != null ? data.getTexts().find(id) : null;
      // The language is read on each call, so a changed interface language takes effect without
      // calling setData again.
      return t != null ? t.get(data.getUser().getLanguageCode()) : null;
   }
}
