/*
 * Base for setting pickers: withIndex stores the item's position in the arguments, getItem looks
 * it up in the host's config, and choose writes the value into that item and notifies the
 * listener.
 */
package fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.gate.MainActivity;
import settings.SettingItem;
import ui.SettingChangeListener;

/**
 * A dialog that picks the value of the setting at an index of the config's items.
 */
public abstract class SettingDialog extends DialogFragment {
   private SettingChangeListener listener;

   static <T extends SettingDialog> T withIndex(T dialog, int index) {
      Bundle args = new Bundle();
      args.putInt("index", index);
      dialog.setArguments(args);
      return dialog;
   }

   public void setListener(SettingChangeListener listener) {
      this.listener = listener;
   }

   protected MainActivity host() {
      return (MainActivity) requireActivity();
   }

   protected SettingItem getItem() {
      // Looked up again on each call in the shared list, so the index must stay valid for that
      // list.
      return host().getConfig().getSettingItems().get(requireArguments().getInt("index"));
   }

   protected void choose(String value) {
      SettingItem item = getItem();
      item.setValue(value);
      // setListener must have been called before choose.
      listener.onSettingSelected(item);
   }
}
