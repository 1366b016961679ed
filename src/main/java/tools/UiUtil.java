/*
 * View helpers: reading a bitmap asset, parsing config colours with a default, tinting a drawable
 * and converting dp to pixels.
 */
package tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.IOException;
import java.io.InputStream;

import util.TextUtil;

public final class UiUtil {

   private UiUtil() {
   }

   /**
    * Returns null when the asset cannot be read.
    */
   public static Bitmap loadBitmap(AssetManager assets, String path) {
      try (InputStream in = assets.open(path)) {
         // decodeStream also returns null when the data is not an image.
         return BitmapFactory.decodeStream(in);
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * A color such as "#3F51B5" or "red"; empty or unreadable text gives the default.
    */
   public static int parseColor(String text, int def) {
      try {
         // Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name, and throws
         // IllegalArgumentException for anything else, which falls back to def.
         return TextUtil.isNotEmpty(text) ? Color.parseColor(text) : def;
      } catch (IllegalArgumentException e) {
         return def;
      }
   }

   public static ColorDrawable colorDrawable(String text, int def) {
      return new ColorDrawable(parseColor(text, def));
   }

   public static Drawable tintedDrawable(Context context, int resId, int color) {
      // mutate gives this drawable its own state, so tinting it leaves other drawables from the
      // same resource unchanged.
      Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId).mutate());
      DrawableCompat.setTint(d, color);
      return d;
   }

   public static int dpToPx(Context context, int dp) {
      // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, so 26.
      return Math.round(dp * context.getResources().getDisplayMetrics().density);
   }
}
