/*
 * Holds two helpers behind a single enum instance: loading the native libraries the config lists
 * for WebView, and turning a style's font family into a Typeface.
 */
package app.gate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import org.json.JSONArray;

import config.AppConfig;
import util.TextUtil;

public enum AppSupport {
   INSTANCE;

   /**
    * Loads the native libraries that the config lists for this device's WebView and records the
    * check as done. Returns false when one of them cannot be loaded.
    */
   public boolean loadLibraries(Activity activity, AppConfig config) {
      // Built from the config's "system" and "webview" sections; when either is absent the list is
      // empty, so nothing loads and the check still counts as done.
      JSONArray libs = config.getData().getSystemInfo().getWebViewSupport().getLibraries();
      try {
         // Libraries load in list order; the first one that fails stops the loop, and the ones
         // loaded before it stay loaded.
         for (int i = 0; i < libs.length(); i++) System.loadLibrary(libs.optString(i));
      } catch (UnsatisfiedLinkError e) {
         return false;
      }
      // Stored as the text "true" so that AppData.isLibraryCheckDone, which parses text, reads it
      // back as true; a failed run leaves the key unset.
      config.getData().getPreferences().putString("library-check-done", "true");
      return true;
   }

   /**
    * The "font-family" of a style, or null when the style names none.
    */
   public Typeface getTypeface(AppConfig config, String styleName, Context context) {
      String family = config != null ? config.getData().getStyle(styleName, "font-family") : null;
      // An empty or missing family returns null instead of creating a Typeface.
      return TextUtil.isNotEmpty(family) ? Typeface.create(family, Typeface.NORMAL) : null;
   }
}
