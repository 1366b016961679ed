/*
 * Told which setting item the user picked.
 */
package ui;

import settings.SettingItem;

public interface SettingChangeListener {
   void onSettingSelected(SettingItem item);
}
