/*
 * Parses the JSON config once. AppConfig.read loads an asset into a JSONObject, and the
 * constructor wraps it in an AppData backed by the app's preferences and builds the settings list.
 * The simple fields are read from the JSON on each call.
 */
package config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import model.LocalizedText;
import settings.SettingItem;

/**
 * The app's config, read from a JSON file in its assets.
 */
public class AppConfig {
   private final JSONObject json;
   private final AppData data;
   private final List<SettingItem> settingItems = new ArrayList<>();

   public AppConfig(Context context, JSONObject json) {
      this.json = json;
      data = new AppData(json, new Preferences(context));
      JSONArray items = json.optJSONArray("settings");
      // A missing "settings" array leaves the list empty.
      for (int i = 0; items != null && i < items.length(); i++) {
         settingItems.add(new SettingItem(items.optJSONObject(i)));
      }
   }

   public static JSONObject read(Context context, String asset) throws IOException, JSONException {
      try (InputStream in = context.getAssets().open(asset)) {
         // The \A delimiter makes the whole stream a single token; an empty asset makes next()
         // throw NoSuchElementException instead of either declared exception.
         return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
      }
   }

   public AppData getData() {
      return data;
   }

   public String getTitle() {
      // Gives an empty string when "title" is absent.
      return json.optString("title");
   }

   public String getStoreId() {
      return json.optString("store-id");
   }

   public List<SettingItem> getSettingItems() {
      // Returns the same list instance on every call, which SettingDialog indexes into and whose
      // items it changes.
      return settingItems;
   }

   public LocalizedText getShareText() {
      return new LocalizedText(json.optJSONObject("share-text"));
   }

   public String getShareImage() {
      return json.optString("share-image");
   }
}
