/*
 * Finds config texts by id, and a missing map acts as an empty one. getText asks for English,
 * falling back to the first language, and gives an empty string for an unknown id.
 */
package model;

import org.json.JSONObject;

public class Texts {
   private final JSONObject json;

   public Texts(JSONObject json) {
      this.json = json != null ? json : new JSONObject();
   }

   public LocalizedText find(String id) {
      JSONObject t = json.optJSONObject(id);
      return t != null ? new LocalizedText(t) : null;
   }

   public String getText(String id) {
      LocalizedText t = find(id);
      return t != null ? t.get(null) : "";
   }
}
