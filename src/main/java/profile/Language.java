/*
 * Tells whether a language code is written right to left, using the platform's locale rules: "ar"
 * gives true and "en" false.
 */
package profile;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class Language {
   private final String code;

   public Language(String code) {
      this.code = code;
   }

   public boolean isRtl() {
      return TextUtils.getLayoutDirectionFromLocale(new Locale(code)) == View.LAYOUT_DIRECTION_RTL;
   }
}
