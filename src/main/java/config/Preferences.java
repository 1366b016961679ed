/*
 * Wraps the private SharedPreferences file "app", storing every value as text and parsing booleans
 * back from it; writes use apply, so they show at once in memory and reach disk later.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Values go in as text, so they read back whichever way they
 * were written.
 */
public class Preferences {
   private final SharedPreferences prefs;

   public Preferences(Context context) {
      prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
   }

   /**
    * Code that writes through this raw object should also store text, or getBoolean's getString
    * cannot read the value.
    */
   public SharedPreferences getShared() {
      return prefs;
   }

   public String getString(String key, String def) {
      return prefs.getString(key, def);
   }

   public void putString(String key, String value) {
      prefs.edit().putString(key, value).apply();
   }

   public boolean getBoolean(String key, boolean def) {
      // Text other than "true", in any letter case, reads as false; an absent key falls back to
      // def.
      return Boolean.parseBoolean(prefs.getString(key, String.valueOf(def)));
   }

   public void putInt(String key, int value) {
      // E.g. 42 is kept as "42".
      putString(key, String.valueOf(value));
   }

   public void remove(String key) {
      prefs.edit().remove(key).apply();
   }
}
