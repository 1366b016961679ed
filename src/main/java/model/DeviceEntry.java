/*
 * One device of the access list; a missing id or label reads as an empty string.
 */
package model;

import org.json.JSONObject;

public class DeviceEntry {
   private final JSONObject json;

   public DeviceEntry(JSONObject json) {
      this.json = json;
   }

   public String getId() {
      return json.optString("id");
   }

   public String getLabel() {
      return json.optString("label");
   }
}
