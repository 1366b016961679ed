/*
 * Lists each config setting as a text row with its localized title and the value stored under its
 * key, falling back to the item's own value. Tapping a row opens the host's time or list picker,
 * and updateSetting saves a chosen value and redraws the rows.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.gate.MainActivity;
import app.gate.R;
import settings.SettingItem;
import util.Localizer;

/**
 * The config's settings with their current values; a tap opens the item's list or time dialog.
 */
public class SettingsFragment extends BaseFragment {
   private LinearLayout items;

   @Override
   public int getFragmentId() {
      return 2;
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
      View v = inflater.inflate(R.layout.fragment_settings, container, false);
      items = v.findViewById(R.id.items);
      showItems();
      return v;
   }

   private void showItems() {
      // Cleared first, since this also runs after each update.
      items.removeAllViews();
      MainActivity host = host();
      for (SettingItem item : host.getConfig().getSettingItems()) {
         TextView t = new TextView(requireContext());
         t.setPadding(0, 24, 0, 24);
         // A value stored under the item's key takes the place of item.getValue().
         t.setText(Localizer.INSTANCE.get(item.getTitleId()) + ": " + host.getPrefs().getString(item.getKey(), item.getValue()));
         t.setOnClickListener(x -> {
            if (item.isTime()) {
               host.showTimeSettings(item, host);
            } else {
               host.showSettingsList(item, host);
            }
         });
         items.addView(t);
      }
   }

   /**
    * Stores the item's chosen value under its key and shows it.
    */
   public void updateSetting(SettingItem item) {
      host().getPrefs().edit().putString(item.getKey(), item.getValue()).apply();
      // Before the view exists only the value is saved; the rows are read from the preferences
      // when the view is created.
      if (items != null) showItems();
   }
}
