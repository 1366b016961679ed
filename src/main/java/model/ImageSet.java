/*
 * Keeps an image's sizes in config order, and a null array gives an empty set. find returns the
 * first entry whose width and height both match exactly, or null. getDefault returns the first
 * entry, or null when the set is empty.
 */
package model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The sizes of one image; the first one listed is the default.
 */
public class ImageSet {
   private final List<ImageAsset> images = new ArrayList<>();

   public ImageSet(JSONArray json) {
      for (int i = 0; json != null && i < json.length(); i++) {
         images.add(new ImageAsset(json.optJSONObject(i)));
      }
   }

   public boolean isEmpty() {
      return images.isEmpty();
   }

   public ImageAsset find(int width, int height) {
      for (ImageAsset a : images) {
         if (a.hasSize(width, height)) return a;
      }
      return null;
   }

   public ImageAsset getDefault() {
      return images.isEmpty() ? null : images.get(0);
   }
}
