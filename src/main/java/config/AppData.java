/*
 * Gives typed access to the parsed config and the preferences file. Links and access settings are
 * built once in the constructor, while the other objects are built anew from the JSON on each
 * call. The trial-notice and library-check flags are kept in the preferences as text.
 */
package config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import device.SystemInfo;
import links.MenuLink;
import model.AccessSettings;
import model.LayoutDirection;
import model.Texts;
import model.TrialPeriod;
import profile.UserProfile;

public class AppData {
   private final JSONObject json;
   private final Preferences prefs;
   private final List<MenuLink> links = new ArrayList<>();
   private final AccessSettings access;

   public AppData(JSONObject json, Preferences prefs) {
      this.json = json;
      this.prefs = prefs;
      JSONArray list = json.optJSONArray("links");
      // A missing "links" array gives no links; MainActivity's drawer ids from 1000 up index into
      // this list.
      for (int i = 0; list != null && i < list.length(); i++) {
         links.add(new MenuLink(list.optJSONObject(i)));
      }
      access = new AccessSettings(json.optJSONObject("access"));
   }

   public List<MenuLink> getLinks() {
      return links;
   }

   public UserProfile getUser() {
      JSONObject user = json.optJSONObject("user");
      // Null when the config has no "user" object.
      return user != null ? new UserProfile(user, prefs) : null;
   }

   /**
    * A property of a style selector such as "ui.drawer", or null when the config has none.
    */
   public String getStyle(String selector, String property) {
      // The selector is a single key, not a path: "ui.drawer.item.text" is looked up as
      // styles["ui.drawer.item.text"], and a missing level at any point gives null.
      JSONObject style = json.optJSONObject("styles");
      style = style != null ? style.optJSONObject(selector) : null;
      // optString with a null fallback returns null, not an empty string, for an absent property.
      return style != null ? style.optString(property, null) : null;
   }

   public AccessSettings getAccess() {
      return access;
   }

   public boolean isLibraryCheckDone() {
      // True only once AppSupport.loadLibraries has stored "true" under this key.
      return prefs.getBoolean("library-check-done", false);
   }

   public Preferences getPreferences() {
      return prefs;
   }

   public LayoutDirection getLayoutDirection() {
      String d = json.optString("layout-direction", null);
      // The text must be the exact name of a LayoutDirection constant; any other value throws
      // IllegalArgumentException from valueOf.
      return d != null ? LayoutDirection.valueOf(d) : null;
   }

   public boolean isTrackingEnabled() {
      // False when "tracking" is absent.
      return json.optBoolean("tracking");
   }

   public SystemInfo getSystemInfo() {
      return new SystemInfo(json.optJSONObject("system"));
   }

   public TrialPeriod getTrial() {
      JSONObject trial = json.optJSONObject("trial");
      // Null when the config has no "trial" object.
      return trial != null ? new TrialPeriod(trial) : null;
   }

   public boolean isTrialNoticeShown() {
      return prefs.getBoolean("trial-notice-shown", false);
   }

   public void setTrialNoticeShown(boolean shown) {
      // Written as the text "true" or "false", which isTrialNoticeShown parses back through
      // Preferences.getBoolean.
      prefs.putString("trial-notice-shown", String.valueOf(shown));
   }

   public Texts getTexts() {
      return new Texts(json.optJSONObject("texts"));
   }
}
