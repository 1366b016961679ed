/*
 * Picks one language's string out of a JSON map keyed by language code.
 */
package model;

import org.json.JSONObject;

/**
 * One text in several languages, keyed by language code. A language that is missing falls back to
 * English, then to the first language given.
 */
public class LocalizedText {
   private final JSONObject texts;

   public LocalizedText(JSONObject texts) {
      this.texts = texts;
   }

   public String get(String lang) {
      if (texts == null) return null;
      // A null language asks for English directly. With {"fr":"Oui"} and "de" there is no English
      // either, so the first key, "fr", gives "Oui". A null or empty map gives null.
      String s = texts.optString(lang == null ? "en" : lang, texts.optString("en", null));
      if (s == null && texts.keys().hasNext()) s = texts.optString(texts.keys().next());
      return s;
   }
}
