/*
 * Wraps one config setting. The value starts as the config's "default", or empty when that is
 * missing, and changes only in memory, through setValue.
 */
package settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One setting of the config: a choice from a list, or a time ("HH:mm"). Its value is the one
 * chosen last, stored under its key by the settings screen.
 */
public class SettingItem {
   private final JSONObject json;
   private String value;

   public SettingItem(JSONObject json) {
      this.json = json;
      value = json.optString("default");
   }

   public String getKey() {
      return json.optString("key");
   }

   public String getTitleId() {
      return json.optString("title");
   }

   public boolean isTime() {
      // Any other kind, or none, is treated as a choice from a list.
      return "time".equals(json.optString("kind"));
   }

   public List<String> getChoices() {
      List<String> list = new ArrayList<>();
      JSONArray a = json.optJSONArray("choices");
      // A new list is built on every call, empty when "choices" is missing, so changing it does
      // not touch the config.
      for (int i = 0; a != null && i < a.length(); i++) list.add(a.optString(i));
      return list;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
