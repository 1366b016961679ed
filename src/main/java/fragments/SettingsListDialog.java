/*
 * Shows a setting's choices as a list dialog, titled with the item's config text in the user's
 * language, and hands the tapped choice to choose.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import util.Localizer;

public class SettingsListDialog extends SettingDialog {

   public static SettingsListDialog newInstance(int index) {
      return withIndex(new SettingsListDialog(), index);
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle state) {
      // The dialog's items are built from this same list, so which, the tapped row's index, picks
      // the matching text back out of it.
      List<String> choices = getItem().getChoices();
      return new AlertDialog.Builder(requireContext())
         .setTitle(Localizer.INSTANCE.get(getItem().getTitleId()))
         .setItems(choices.toArray(new String[0]), (d, which) -> choose(choices.get(which)))
         .create();
   }
}
