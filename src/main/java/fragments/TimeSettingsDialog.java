/*
 * Edits a time setting with a 24-hour picker that opens at the stored time, and hands the picked
 * time back as text.
 */
package fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import java.util.Locale;

import util.TextUtil;

/**
 * Picks a time for a setting whose value is "HH:mm".
 */
public class TimeSettingsDialog extends SettingDialog implements TimePickerDialog.OnTimeSetListener {

   public static TimeSettingsDialog newInstance(int index) {
      return withIndex(new TimeSettingsDialog(), index);
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle state) {
      // The value stored under the item's key wins over the item's own value; "07:30" splits into
      // hour 7 and minute 30.
      String[] time = host().getPrefs().getString(getItem().getKey(), getItem().getValue()).split(":");
      return new TimePickerDialog(requireContext(), this, TextUtil.toInt(time[0]), TextUtil.toInt(time[1]), true);
   }

   @Override
   public void onTimeSet(TimePicker view, int hour, int minute) {
      // Zero-padded with US digits, so 7 and 5 give "07:05", the same form that onCreateDialog
      // splits.
      choose(String.format(Locale.US, "%02d:%02d", hour, minute));
   }
}
