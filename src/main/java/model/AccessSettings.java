/*
 * Reads the access part of the config again on every call, building a fresh wrapper each time, so
 * changes to the JSON show up at once. Devices looks a device up by its id, and Properties reads
 * keyed values with defaults.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The access part of the config. Its properties are held plain, so unlocking only records that
 * the caller asked for them.
 */
public class AccessSettings {
   private final JSONObject json;
   private boolean unlocked = false;

   public AccessSettings(JSONObject json) {
      this.json = json;
   }

   public AccessMode getMode() {
      // A missing mode means ANY_DEVICE; an unknown name makes valueOf throw
      // IllegalArgumentException.
      return AccessMode.valueOf(json.optString("mode", "ANY_DEVICE"));
   }

   public boolean needsDevicePermission() {
      return json.optBoolean("device-permission");
   }

   public Texts getTexts() {
      return new Texts(json.optJSONObject("texts"));
   }

   public String getCalculatorCode() {
      return json.optString("calculator-code");
   }

   public Devices getDevices() {
      return new Devices(json.optJSONArray("devices"));
   }

   public boolean isUnlocked() {
      return unlocked;
   }

   public void unlock(String key) {
      unlocked = true;
   }

   public Properties getProperties() {
      return new Properties(json.optJSONObject("properties"));
   }

   public String getSalt() {
      return getProperties().getString("salt", "");
   }

   public int getCodeLength() {
      return getProperties().getInt("code-length", 6);
   }

   public static class Devices {
      private final JSONArray list;

      Devices(JSONArray list) {
         // A missing list behaves as an empty one, so find then returns null.
         this.list = list != null ? list : new JSONArray();
      }

      public DeviceEntry find(String id) {
         for (int i = 0; i < list.length(); i++) {
            DeviceEntry d = new DeviceEntry(list.optJSONObject(i));
            // Ids are compared ignoring case and the first match wins; a null id matches nothing.
            if (d.getId().equalsIgnoreCase(id)) return d;
         }
         return null;
      }
   }

   public static class Properties {
      private final JSONObject map;

      Properties(JSONObject map) {
         this.map = map != null ? map : new JSONObject();
      }

      public String getString(String key) {
         // Gives null for an absent key, where optString alone would give an empty string.
         return map.has(key) ? map.optString(key) : null;
      }

      public String getString(String key, String def) {
         return map.optString(key, def);
      }

      public int getInt(String key, int def) {
         return map.optInt(key, def);
      }
   }
}
