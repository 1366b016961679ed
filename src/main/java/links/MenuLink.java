/*
 * Wraps one drawer link of the config. Its type, its title, its URL and its Facebook id are each
 * read in a given language, and its icons are parsed once, when the link is built.
 */
package links;

import org.json.JSONObject;

import model.ImageSet;
import model.LocalizedText;

/**
 * A drawer entry of the config that opens a link.
 */
public class MenuLink {
   public enum Type { APP_RATING, FACEBOOK, LINK }

   private final JSONObject json;
   private final ImageSet icons;

   public MenuLink(JSONObject json) {
      this.json = json;
      icons = new ImageSet(json.optJSONArray("icons"));
   }

   public Type getType() {
      // A missing type means LINK; a name that is not one of the constants makes valueOf throw
      // IllegalArgumentException.
      return Type.valueOf(json.optString("type", "LINK"));
   }

   public String getTitle(String lang) {
      return new LocalizedText(json.optJSONObject("title")).get(lang);
   }

   public String getUrl(String lang) {
      return new LocalizedText(json.optJSONObject("url")).get(lang);
   }

   public String getFacebookId(String lang) {
      return new LocalizedText(json.optJSONObject("facebook-id")).get(lang);
   }

   public boolean hasIcon() {
      return !icons.isEmpty();
   }

   public ImageSet getIcons() {
      return icons;
   }
}
