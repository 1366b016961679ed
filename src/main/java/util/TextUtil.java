/*
 * Static string helpers for empty checks, grouping, repeating and number conversion.
 */
package util;

import java.util.Locale;

public final class TextUtil {

   private TextUtil() {
   }

   public static boolean isNotEmpty(String s) {
      return s != null && !s.isEmpty();
   }

   /**
    * Splits the text into groups of the given size, separated by spaces: "a1b2c3" gives "a1 b2 c3".
    */
   public static String formatGroups(String text, int size) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < text.length(); i += size) {
         if (i > 0) sb.append(' ');
         // The last group may be shorter: "abcde" with size 2 gives "ab cd e". The size must be
         // above 0 for the loop to advance.
         sb.append(text, i, Math.min(i + size, text.length()));
      }
      return sb.toString();
   }

   public static String repeatToLength(String text, int length) {
      // Whole copies are appended, so the result can pass the length: "ab" repeated to 5 gives
      // "ababab". Empty text stays empty.
      StringBuilder sb = new StringBuilder(text);
      while (!text.isEmpty() && sb.length() < length) sb.append(text);
      return sb.toString();
   }

   /**
    * Returns 0 for text that is not a whole number within the int range.
    */
   public static int toInt(String text) {
      try {
         // Spaces around the number are ignored, so " 42 " gives 42.
         return Integer.parseInt(text.trim());
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   /**
    * The value in decimal, padded with leading zeros to at least the given length.
    */
   public static String toDigits(int value, int length) {
      // A negative value keeps its sign inside the width: -5 with length 4 gives "-005".
      return String.format(Locale.US, "%0" + length + "d", value);
   }
}
