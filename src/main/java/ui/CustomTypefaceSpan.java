/*
 * Applies a typeface and an optional size to spanned text, for measuring and for drawing alike.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * Sets a typeface and, when the size is above 0, a text size in sp. A null typeface keeps the
 * paint's own.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
   private final Typeface typeface;
   private final float size;

   public CustomTypefaceSpan(Typeface typeface) {
      this.typeface = typeface;
      size = 0;
   }

   public CustomTypefaceSpan(Typeface typeface, Context context, float size) {
      this.typeface = typeface;
      // Converted to pixels once, here, with the current display metrics, so 16 sp at a scaled
      // density of 2 gives 32 px; a later font scale change does not reach this span.
      this.size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
   }

   @Override
   public void updateDrawState(TextPaint paint) {
      // Drawing uses the same settings as measuring, so the text is drawn at the size it was laid
      // out for.
      updateMeasureState(paint);
   }

   @Override
   public void updateMeasureState(TextPaint paint) {
      if (typeface != null) paint.setTypeface(typeface);
      if (size > 0) paint.setTextSize(size);
   }
}
