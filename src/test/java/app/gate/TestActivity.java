/*
 * Wraps the launcher so a test chooses its config, then starts it and looks at or touches its
 * screens. The static config is set by start before the activity is built and is returned by
 * loadConfig. A test can therefore change one config object and restart with it. Each helper that
 * clicks drains the main looper afterward, so fragment changes and dialogs are done before the
 * next assert. Lookups by text find only clickable text views.
 */
package app.gate;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import config.AppConfig;
import fragments.MessageDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's launcher with the shipped config as a test changed it, and what the tests use to see
 * and touch its screens.
 */
public class TestActivity extends MainActivity {
   /**
    * Static, so it holds across activity instances; start must set it before building one.
    */
   static JSONObject config;
   ActivityController<TestActivity> controller;

   @Override
   protected AppConfig loadConfig() {
      return new AppConfig(this, config);
   }

   static JSONObject config(String mode) throws Exception {
      // Reads the shipped config.json and replaces only the access mode, keeping every other
      // setting.
      JSONObject c = AppConfig.read(RuntimeEnvironment.getApplication(), "config.json");
      c.getJSONObject("access").put("mode", mode);
      return c;
   }

   static TestActivity start(JSONObject c) {
      config = c;
      ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
      // Drains posted work so the first screen is in place before the test looks.
      idle();
      controller.get().controller = controller;
      return controller.get();
   }

   static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   static void setAndroidId(String id) {
      // Writes the secure setting in Robolectric's settings store, so later starts see this device
      // ID.
      Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
   }

   boolean isHomeShown() {
      return findViewById(R.id.home).getVisibility() == View.VISIBLE;
   }

   Fragment screen() {
      return getSupportFragmentManager().findFragmentById(R.id.container);
   }

   String message() {
      MessageDialog m = getMessageFragment();
      // Returns null when no message dialog is open.
      return m != null ? ((TextView) m.requireDialog().findViewById(android.R.id.message)).getText().toString() : null;
   }

   void ok() {
      ((AlertDialog) getMessageFragment().requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
   }

   void select(int itemId) {
      // Calls the navigation handler directly with the menu item, without opening the drawer.
      onNavigationItemSelected(getNavigationView().getMenu().findItem(itemId));
      idle();
   }

   static void type(View root, int id, String text) {
      ((EditText) root.findViewById(id)).setText(text);
   }

   static String text(View root, int id) {
      return ((TextView) root.findViewById(id)).getText().toString();
   }

   /**
    * The first clickable view below root that shows the text, or null.
    */
   static View find(View root, String label) {
      // Any TextView subclass such as a Button matches if it is clickable and its text equals the
      // label exactly.
      if (root instanceof TextView && root.isClickable() && label.equals(((TextView) root).getText().toString())) return root;
      // Searches depth first and returns the first match in child order; a view that is not a
      // group has no children to search.
      for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
         View v = find(((ViewGroup) root).getChildAt(i), label);
         if (v != null) return v;
      }
      return null;
   }

   static void press(View root, String label) {
      // A missing label makes find return null, so the click throws and the test fails there.
      find(root, label).performClick();
      idle();
   }
}
