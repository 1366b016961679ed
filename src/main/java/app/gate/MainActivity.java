/*
 * Drives the main screen on top of AccessActivity: it loads config.json from the assets, builds
 * the drawer, and on the first resume runs the trial check and then the access check. Once access
 * passes, a stored PIN leads to the PIN screen in ask mode with the drawer locked; with no PIN,
 * the home title is shown. Drawer entries route by item id to config links, settings, share,
 * users, and PIN setup or change. Each settings change rebuilds the drawer and reapplies the
 * layout options.
 */
package app.gate;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONException;

import java.io.IOException;

import config.AppConfig;
import fragments.SettingsFragment;
import settings.SettingItem;
import util.Localizer;
import util.TextUtil;

/**
 * The launcher: the gate with the app's config from its assets, a drawer with the config's links
 * and the app's own screens, and the home shown once access has passed.
 */
public class MainActivity extends AccessActivity implements NavigationView.OnNavigationItemSelectedListener {
   /**
    * Title keys of the fixed drawer entries; entry i gets item id i + 1, which
    * onNavigationItemSelected maps back, so the order here must match that mapping.
    */
   private static final String[] ENTRIES = {"Menu_Settings", "Menu_Share", "Menu_Users", "Menu_Pin_Setup", "Menu_Pin_Change"};
   private View layout;
   /**
    * Guards onResume so the trial and access checks run once per activity instance, not on every
    * return to the foreground.
    */
   private boolean started = false;

   @Override
   protected void onCreate(Bundle state) {
      super.onCreate(state);
      // The config is set first, since the title and the settings below read from it.
      setConfig(loadConfig());
      Localizer.INSTANCE.setData(getAppData());
      setTitle(getConfig().getTitle());
      ensureContentView();
      initDrawer(R.id.drawer, R.id.navigation);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getNavigationView().setNavigationItemSelectedListener(this);
      applyStatusBarColor();
      setHeaderImage(R.id.header_image, R.drawable.header);
      // Runs after the drawer and navigation view exist, since it clears and refills their menu.
      onSettingsChanged();
      initTracker();
      checkLibraries();
   }

   protected AppConfig loadConfig() {
      try {
         // A missing or malformed asset becomes an IllegalStateException, so the activity fails at
         // creation rather than running without a config.
         return new AppConfig(this, AppConfig.read(this, "config.json"));
      } catch (IOException | JSONException e) {
         throw new IllegalStateException("config.json", e);
      }
   }

   @Override
   protected void onPostCreate(Bundle state) {
      super.onPostCreate(state);
      // Syncs the drawer toggle's icon with the drawer's restored open or closed state.
      getDrawerToggle().syncState();
   }

   /**
    * The trial and the gate run on the first resume, since messages are dropped before it.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if (!started) {
         started = true;
         checkTrialPeriod();
         // The trial check may finish the activity, and in that case the access check is skipped.
         if (!isFinishing()) {
            checkAccess(passed -> {
               // A failed check does nothing here.
               if (passed) onPassed();
            });
         }
      }
   }

   @Override
   protected void onAccessReady() {
      // Closes the loading dialog, then takes the same path as a pass reported by checkAccess.
      dismissLoadingDialog();
      onPassed();
   }

   private void onPassed() {
      // Any non-empty stored "pin" value, which PinEntryFragment keeps hashed, means the PIN must
      // be asked for (mode 3) before home.
      if (TextUtil.isNotEmpty(getPrefs().getString("pin", ""))) {
         // The drawer stays locked until onUnlocked shows home.
         lockDrawer();
         showPin(3);
      } else {
         showHome();
      }
   }

   private void showHome() {
      getSupportActionBar().show();
      setDrawerEnabled(true);
      unlockDrawer();
      TextView home = findViewById(R.id.home);
      home.setText(getConfig().getTitle());
      home.setVisibility(View.VISIBLE);
   }

   @Override
   protected void onUnlocked() {
      // Clears every fragment on the back stack, the PIN screen included, before home is shown.
      getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      clearTransactionPin();
      showHome();
   }

   @Override
   protected void onPinResult(int result) {
      // Pops back through the back-stack entry recorded for the PIN flow, so the PIN screen and
      // anything above it close; when none is recorded, nothing is popped.
      if (hasTransactionPin()) {
         getSupportFragmentManager().popBackStack(getTransactionPin(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
      clearTransactionPin();
   }

   @Override
   protected void onPinAction(int mode) {
      showPin(mode);
   }

   @Override
   public boolean onNavigationItemSelected(@NonNull MenuItem item) {
      closeDrawer();
      int id = item.getItemId();
      // Ids from 1000 up are config links, e.g. id 1002 opens the link at index 2. Ids 1 to 4
      // match the first four ENTRIES, and any other id, in practice 5, opens PIN change.
      if (id >= 1000) {
         onMenuLinkSelected(getAppData().getLinks().get(id - 1000));
      } else if (id == 1) {
         showFragment(new SettingsFragment(), "Fragment-Settings");
      } else if (id == 2) {
         showShare();
      } else if (id == 3) {
         showUserList();
      } else if (id == 4) {
         showPinSetup();
      } else {
         showPinChange();
      }
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(@NonNull MenuItem item) {
      // The toggle handles the home button that opens the drawer; all other items go to the base
      // class.
      return getDrawerToggle().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
   }

   /**
    * Rebuilds the drawer's entries in the user's language and applies the user's settings.
    */
   @Override
   protected void onSettingsChanged() {
      Menu menu = getNavigationView().getMenu();
      // Cleared first so that repeated calls, one for each settings change, do not stack duplicate
      // entries.
      menu.clear();
      addMenuItems(menu, 0);
      Typeface tf = getTypeface("ui.drawer.item.text");
      for (int i = 0; i < ENTRIES.length; i++) {
         // E.g. Menu_Users gets group 1, item id 3 and order 2002.
         setMenuTitle(menu.add(1, i + 1, 2000 + i, ""), ENTRIES[i], tf);
      }
      applyDrawerTheme();
      applyLayoutDirection();
      applyKeepScreenOn();
   }

   /**
    * The base class refreshes only for the interface language; the other settings are applied here
    * at once, so that the refresh does not run twice for the language.
    */
   @Override
   public void onSettingSelected(SettingItem item) {
      super.onSettingSelected(item);
      if (!"interface-language".equals(item.getKey())) onSettingsChanged();
   }

   @Override
   public View getLayoutView() {
      // Inflated once with no parent and then kept, so every caller gets the same view.
      if (layout == null) layout = getLayoutInflater().inflate(R.layout.activity_main, null);
      return layout;
   }

   @Override
   protected int getContainerId() {
      return R.id.container;
   }

   @Override
   public SharedPreferences getPrefs() {
      // The same preferences file that AppData's Preferences wraps, so the PIN and settings
      // written through it are seen by the config's readers.
      return getAppData().getPreferences().getShared();
   }

   @Override
   public AppConfig getConfig() {
      return super.getConfig();
   }

   @Override
   protected Analytics getAnalytics() {
      return getAppInstance().getTracker();
   }
}
