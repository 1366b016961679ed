/*
 * One size of an image, with its asset path; in hasSize a missing width or height counts as 0.
 */
package model;

import org.json.JSONObject;

public class ImageAsset {
   private final JSONObject json;

   public ImageAsset(JSONObject json) {
      this.json = json;
   }

   public String getPath() {
      return json.optString("path");
   }

   public boolean hasSize(int width, int height) {
      return json.optInt("width") == width && json.optInt("height") == height;
   }
}
