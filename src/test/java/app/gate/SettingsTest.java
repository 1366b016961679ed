/*
 * Opens the settings screen and checks that choices from its list dialogs apply at once and
 * survive a restart. A row is found by its visible label, so a label carries the row's current
 * value. After a choice the label changes, and later lookups must use the new text. The list and
 * time pickers are dialog fragments found by tag. A click is simulated on the list item, then the
 * looper is drained so the choice takes effect before the asserts.
 */
package app.gate;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.CustomTypefaceSpan;

import static app.gate.TestActivity.config;
import static app.gate.TestActivity.find;
import static app.gate.TestActivity.idle;
import static app.gate.TestActivity.press;
import static app.gate.TestActivity.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

   private static DialogFragment dialog(TestActivity a, String tag) {
      // Finds the dialog fragment by tag; a missing tag gives null and the caller's requireDialog
      // then fails.
      return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
   }

   private static void choose(TestActivity a, String row, int choice) {
      press(a.screen().requireView(), row);
      // The row press opens a list dialog tagged for settings lists; its AlertDialog list is
      // clicked directly.
      ListView list = ((AlertDialog) dialog(a, "Fragment-Settings-List").requireDialog()).getListView();
      // performItemClick needs a view for the row, so the adapter builds one for the chosen
      // position.
      list.performItemClick(list.getAdapter().getView(choice, null, list), choice, choice);
      idle();
   }

   private static boolean keepsScreenOn(TestActivity a) {
      // The window flag is tested as a bit, since other flags may be set too.
      return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
   }

   @Test
   public void listChoicesApplyAtOnce() throws Exception {
      TestActivity a = start(config("ANY_DEVICE"));
      a.select(1);
      choose(a, "Keep the screen on: false", 1);
      assertTrue(keepsScreenOn(a));
      choose(a, "Text size (%): 100", 1);
      // The drawer item's title carries typeface spans; the last one decides the text size the
      // item is measured with.
      Spanned title = (Spanned) a.getNavigationView().getMenu().findItem(1).getTitle();
      TextPaint paint = new TextPaint();
      CustomTypefaceSpan[] spans = title.getSpans(0, title.length(), CustomTypefaceSpan.class);
      spans[spans.length - 1].updateMeasureState(paint);
      // Choice 1 must scale the menu text to 21 sp for this display, within a hundredth of a
      // pixel.
      assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, a.getResources().getDisplayMetrics()), paint.getTextSize(), 0.01);
      choose(a, "Language: en", 1);
      // The language change relabels the row in Arabic, so it must be found under its new text.
      assertNotNull(find(a.screen().requireView(), "اللغة: ar"));
      assertEquals(View.LAYOUT_DIRECTION_RTL, a.getWindow().getDecorView().getLayoutDirection());
      assertEquals("الإعدادات", a.getNavigationView().getMenu().findItem(1).getTitle().toString());
   }

   @Test
   public void chosenValuesSurviveARestart() throws Exception {
      TestActivity a = start(config("ANY_DEVICE"));
      a.select(1);
      press(a.screen().requireView(), "Reminder time: 08:00");
      TimePickerDialog time = (TimePickerDialog) dialog(a, "Fragment-Settings-Time").requireDialog();
      // The picker time is set directly, then the positive button confirms it as a user would.
      time.updateTime(21, 5);
      time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      assertNotNull(find(a.screen().requireView(), "Reminder time: 21:05"));
      choose(a, "Keep the screen on: false", 1);
      // A new activity reads the stored values, so the screen flag must already be on before
      // settings are opened.
      a = start(config("ANY_DEVICE"));
      assertTrue(keepsScreenOn(a));
      a.select(1);
      assertNotNull(find(a.screen().requireView(), "Reminder time: 21:05"));
      assertNotNull(find(a.screen().requireView(), "Keep the screen on: true"));
   }
}
