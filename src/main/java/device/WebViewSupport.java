/*
 * Reads the "webview" config section, falling back to an empty object so that lookups never see
 * null.
 */
package device;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The API levels whose WebView setup needs the native libraries listed with them.
 */
public class WebViewSupport {
   private final JSONObject json;

   public WebViewSupport(JSONObject json) {
      this.json = json != null ? json : new JSONObject();
   }

   public boolean isEnabledFor(int api) {
      // The range is inclusive, e.g. min 21 and max 23 match 21, 22 and 23; with no bounds, the
      // defaults 1 and 0 make it false for every level.
      return api >= json.optInt("min-api", 1) && api <= json.optInt("max-api", 0);
   }

   public JSONArray getLibraries() {
      JSONArray libs = json.optJSONArray("libraries");
      return libs != null ? libs : new JSONArray();
   }
}
