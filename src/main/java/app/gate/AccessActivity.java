/*
 * Gates entry to the app by a configured access mode, and gives its subclasses a shared drawer,
 * message dialogs and fragment navigation. checkAccess reads the config stored by setConfig and
 * picks a path for the mode: any device, device ids on a list, an access code derived from a
 * device id, a registration form, or a calculator that unlocks on a code. It reports the result
 * through an AccessCallback, which is kept so that a granted permission can run the check again.
 * Access codes come from a chain in which computeCodeA turns a salted hash into digits,
 * computeCodeBB reorders and shifts them, and computeCodeDefault mixes in the id's hex digit sum.
 * Many helpers do nothing while no config is set, so setConfig must come first. Dialogs and
 * fragments are found by fixed tags, and permission results that arrive in the background are held
 * on the application and replayed in onResume.
 */
package app.gate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import analytics.Tracker;
import config.AppConfig;
import config.AppData;
import device.WebViewSupport;
import fragments.AccessCodeDialog;
import fragments.BaseFragment;
import fragments.CalculatorFragment;
import fragments.Message;
import fragments.MessageDialog;
import fragments.MessageListener;
import fragments.PinEntryFragment;
import fragments.SettingsFragment;
import fragments.SettingsListDialog;
import fragments.ShareFragment;
import fragments.TimeSettingsDialog;
import fragments.UserFormFragment;
import fragments.UsersListFragment;
import links.MenuLink;
import lists.UserActions;
import model.AccessMode;
import model.AccessSettings;
import model.DeviceEntry;
import model.DialogButton;
import model.ImageAsset;
import model.LayoutDirection;
import model.LocalizedText;
import model.SkipAction;
import model.TrialPeriod;
import profile.UserProfile;
import settings.SettingItem;
import tools.Hasher;
import tools.UiUtil;
import ui.AccessCallback;
import ui.CustomTypefaceSpan;
import ui.LoadingDialog;
import ui.OnConfirmListener;
import ui.SettingChangeListener;
import util.DateUtil;
import util.Localizer;
import util.TextUtil;

import com.google.android.material.navigation.NavigationView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must supply getAnalytics and getPrefs. getLayoutView and getContainerId default to
 * null and 0, and the on... hooks are empty, so a subclass overrides them to host content and to
 * react to access and settings events.
 */
public abstract class AccessActivity
   extends AppCompatActivity
   implements SettingChangeListener, UserActions.Listener, PinEntryFragment.Listener, CalculatorFragment.Listener {

   /**
    * Stays null until setConfig; getAppData returns null from it. checkAccess's permission dialog,
    * rateApp and showFatalMessage dereference it directly, so they need it set.
    */
   private AppConfig config = null;
   private DrawerLayout drawerLayout;
   private NavigationView navigationView;
   private ActionBarDrawerToggle drawerToggle;
   /**
    * Kept from the last checkAccess call so that handlePermissionResult can rerun the check with
    * the same callback once permission request 200 is granted.
    */
   private AccessCallback accessCallback;
   /**
    * Holds the outcome of the last checkLibraries run: the app data's done flag, or the result of
    * loading the libraries.
    */
   private boolean librariesChecked = false;
   private boolean drawerEnabled = true;
   /**
    * Counts showFragment calls; newTransactionTag increments it before building the back-stack
    * name, so names run tr-1, tr-2 and so on.
    */
   private int tagCounter = 0;
   /**
    * Id of the screen now shown, with 0 for none known. showFragment sets it from BaseFragment
    * ids, updateFragmentState resets it, and the show methods set fixed values: 22 add user, 24
    * register, 5 calculator and 4 share.
    */
   private int fragmentId = 0;
   /**
    * Lets ensureContentView call setContentView only once, however many of the calculator and
    * register paths run.
    */
   private boolean contentSet = false;
   /**
    * Created by resetFragments; showCalculator and showRegister dismiss it through
    * dismissLoadingDialog before they show their form.
    */
   private LoadingDialog loadingDialog;

   /**
    * Appends one item per configured link to group start, with id and order both 1000 plus the
    * link's index; the third link therefore gets 1002. Titles use the user's language code, so a
    * user profile must exist.
    */
   protected void addMenuItems(Menu menu, int start) {
      AppData app = getAppData();
      if (app != null) {
         int id = 1000;
         for (MenuLink item : app.getLinks()) {
            // getUserProfile() is dereferenced here, so a config whose user is null fails with a
            // NullPointerException.
            String text = item.getTitle(getUserProfile().getLanguageCode());
            MenuItem mi = menu.add(start, id, id, text);
            if (item.hasIcon()) {
               // The icon set is asked for an asset matching 24dp, in pixels, in both dimensions;
               // when none matches, its default icon is loaded from the assets.
               int dp = toPixels(24);
               ImageAsset icon = item.getIcons().find(dp, dp);
               if (icon == null) icon = item.getIcons().getDefault();
               Bitmap img = UiUtil.loadBitmap(getAssets(), icon.getPath());
               mi.setIcon(new BitmapDrawable(getResources(), img));
            }
            id = id + 1;
         }
      }
   }

   /**
    * A span covering the whole title applies the typeface and size; INCLUSIVE_INCLUSIVE also
    * extends it to text later inserted at either end. With no typeface and a size of 0 or less, no
    * span is added.
    */
   private void applyMenuFont(@NonNull MenuItem menuItem, Typeface tf, float size) {
      if (tf != null || size > 0) {
         SpannableString t = new SpannableString(menuItem.getTitle());
         t.setSpan(new CustomTypefaceSpan(tf, this, size), 0, t.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
         menuItem.setTitle(t);
      } else {
         menuItem.setTitle(menuItem.getTitle());
      }
   }

   /**
    * Closes the list dialog before anything else. When no settings fragment is showing, the choice
    * is dropped. Only the interface-language key triggers onSettingsChanged, so a subclass can
    * redraw localized text.
    */
   @Override
   public void onSettingSelected(SettingItem item) {
      removeSettingsList();
      SettingsFragment settings = getSettingsFragment();
      if (settings != null) {
         settings.updateSetting(item);
         String id = item.getKey();
         if (id != null && id.equals("interface-language")) {
            onSettingsChanged();
         }
      }
   }

   @Override
   public void onCloseRequested() {
      finish();
   }

   @Override
   public View onCreateView(View parent, String name, @NonNull Context context, AttributeSet attrs) {
      return super.onCreateView(parent, name, context, attrs);
   }

   @Override
   public void onPinModeSelected(int mode) {
      onPinAction(mode);
   }

   @Override
   public void onPinCompleted(int result) {
      onPinResult(result);
   }

   @Override
   public void onUserAction(int id) {
      // Other ids are ignored.
      switch (id) {
         case UserActions.ADD_USER:
            showAddUser();
            break;
         case UserActions.SHOW_LIST:
            showUserList();
            break;
      }
   }

   @Override
   public void onPinAccepted() {
      onUnlocked();
   }

   /**
    * Only an exact match with the configured calculator code has an effect; any other entry is
    * ignored and the calculator stays up. On a match, access is granted through resetFragments
    * rather than through the AccessCallback.
    */
   @Override
   public void onCodeEntered(@NonNull String newCode) {
      AccessSettings access = getAccessModel();
      if (access != null) {
         String code = access.getCalculatorCode();
         if (code.equals(newCode)) {
            // resetFragments runs 400 ms later on the main looper rather than inside this listener
            // call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
               @Override
               public void run() {
                  resetFragments();
               }
            }, 400);
         }
      }
   }

   /**
    * The denial text is looked up in the user's language, with a fixed fallback. Each %device-id%
    * placeholder is replaced by the first device id grouped for display, and the fatal message
    * finishes the activity when OK is pressed.
    */
   private void showAccessDenied() {
      AccessSettings am = getAccessModel();
      LocalizedText deniedText = am.getTexts().find("Access_Permission_Denied");
      String msg = deniedText != null ? deniedText.get(getUserProfile().getLanguageCode()) : "Error: message missing for access denied";
      String did = getDisplayDeviceId();
      msg = msg.replaceAll("%device-id%", did);
      showFatalMessage(msg);
   }

   /**
    * Spaces are stripped from the entered code before it is compared with the code derived from
    * each device id in turn, stopping at the first match; "12 34 56" is compared as "123456".
    * Empty input or no device ids gives false.
    */
   private boolean matchesAccessCode(String thisCode) {
      boolean b = false;
      DeviceIds s = getDeviceIds();
      if (TextUtil.isNotEmpty(thisCode) && s.hasIds()) {
         for (String did : s.getIds()) {
            String code = computeAccessCode(did);
            String c1 = thisCode.replace(" ", "");
            b = c1.equals(code);
            if (b) break;
         }
      }
      return b;
   }

   /**
    * getSavedAccessCode reads this key on the next checkAccess, so a device in CODE_REQUIRED mode
    * passes later without the dialog. apply writes asynchronously.
    */
   private void saveAccessCode(String code) {
      SharedPreferences prefs = getPrefs();
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("access-code", code);
      editor.apply();
   }

   /**
    * Any earlier code dialog with the same tag is removed in the same transaction that shows the
    * new one, so only one is open. The status bar height is passed so the dialog can place itself
    * below the bar.
    */
   private void showAccessCodeInput() {
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      Fragment prev = getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code");
      if (prev != null) {
         tr.remove(prev);
      }
      int sbh = getStatusBarHeight();
      AccessCodeDialog frag = AccessCodeDialog.newInstance(sbh);
      AccessCodeDialog.Listener listener = new AccessCodeDialog.Listener() {

         @Override
         public boolean isCodeValid(String code) {
            return matchesAccessCode(code);
         }

         @Override
         public void onCodeAccepted(String code) {
            // The code is saved before onAccessReady, so a subclass reacting to access already
            // finds it stored.
            saveAccessCode(code);
            onAccessReady();
         }

         @Override
         public void onCancel() {
            finish();
         }

         @Override
         public String getDeviceId() {
            // This is the raw first id, unlike the activity's getDisplayDeviceId, which groups the digits
            // for display.
            String id = "";
            DeviceIds s = getDeviceIds();
            List<String> ids = s.getIds();
            if (ids != null && !ids.isEmpty()) {
               id = ids.get(0);
            }
            return id;
         }

      };
      frag.setListener(listener);
      String tag = "Fragment-Users-Input-Access-Code";
      frag.show(tr, tag);
   }

   protected boolean hasAboutFragment() {
      return hasFragment("Fragment-About");
   }

   protected boolean hasConfig() {
      return getAppData() != null;
   }

   protected boolean hasSettingsFragment() {
      return hasFragment("Fragment-Settings");
   }

   protected boolean hasShareFragment() {
      return hasFragment("Fragment-Share");
   }

   /**
    * Sizes are set on each top-level item and on the items of its submenu, one level deep. A text
    * scale of 150 gives 150 * 14 / 100.0 = 21.0, and 85 gives 11.9.
    */
   protected void applyDrawerFonts() {
      AppData app = getAppData();
      if (app != null) {
         Typeface tf = getTypeface("ui.drawer.item.text");
         UserProfile user = app.getUser();
         // 0 keeps the default size; otherwise the scale is a percentage of 14
         float size = 0f;
         if (user != null && user.getTextScale() != 100) {
            size = (float) (user.getTextScale() * 14 / 100.0);
         }
         NavigationView nav = getNavigationView();
         Menu menu = nav.getMenu();
         for (int index = 0; index < menu.size(); index++) {
            MenuItem mi = menu.getItem(index);
            Menu submenu = mi.getSubMenu();
            if (submenu != null && submenu.size() > 0) {
               for (int i = 0; i < submenu.size(); i++) {
                  applyMenuFont(submenu.getItem(i), tf, size);
               }
            }
            applyMenuFont(mi, tf, size);
         }
      }
   }

   /**
    * The background defaults to white, and text and icons default to black. Fonts are applied
    * last, once the colors are set.
    */
   protected void applyDrawerTheme() {
      AppData app = getAppData();
      if (app != null) {
         String color = app.getStyle("ui.drawer", "background-color");
         int bc = UiUtil.parseColor(color, Color.WHITE);
         NavigationView nv = getNavigationView();
         nv.setBackgroundColor(bc);
         // Each row is paired with the color at the same index. The empty set matches every state,
         // so it comes last as the fallback; all three rows get the same color, so a checked item
         // keeps the same text and icon color.
         int[][] states = new int[][]{
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_checked},  // checked
            new int[]{} // default
         };
         color = app.getStyle("ui.drawer.item.text", "color");
         int textColor = UiUtil.parseColor(color, Color.BLACK);
         color = app.getStyle("ui.drawer.item.icon", "color");
         int iconColor = UiUtil.parseColor(color, Color.BLACK);
         int[] colors = new int[]{
            textColor, textColor, textColor,
         };
         int[] icons = new int[]{
            iconColor, iconColor, iconColor,
         };
         ColorStateList textList = new ColorStateList(states, colors);
         nv.setItemTextColor(textList);
         ColorStateList iconList = new ColorStateList(states, icons);
         nv.setItemIconTintList(iconList);
         applyDrawerFonts();
      }
   }

   /**
    * Activity classes are resolved by name through the application's registry, so that
    * getIntroClass can use the name "Intro".
    */
   private Class loadClass(String name) {
      GateApplication app = getAppInstance();
      return app.getActivityClass(name);
   }

   /**
    * Reads the keep-screen-on preference, default false, and needs a config. The else branch
    * clears the flag, so turning the option off undoes an earlier call.
    */
   protected void applyKeepScreenOn() {
      boolean b = getConfig().getData().getPreferences().getBoolean("keep-screen-on", false);
      Window win = getWindow();
      if (b) {
         win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
         win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
   }

   /**
    * Only runs on API 17 and up. getLayoutDirection also stores the result under layout-direction,
    * and updateHomeIndicator then swaps in the mirrored drawer icon when the direction is RTL.
    */
   protected void applyLayoutDirection() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         int ld = getLayoutDirection();
         View dv = getWindow().getDecorView();
         dv.setLayoutDirection(ld);
         updateHomeIndicator();
      }
   }

   /**
    * Nothing changes unless a status bar color is configured. drawerLayout must already be set by
    * initDrawer, since it receives the background.
    */
   protected void applyStatusBarColor() {
      AppData app = getAppData();
      if (app != null) {
         String color = app.getStyle("ui.bar.status", "background-color");
         if (TextUtil.isNotEmpty(color)) {
            ColorDrawable cd = UiUtil.colorDrawable(color, Color.BLACK);
            drawerLayout.setStatusBarBackground(cd);
         }
      }
   }

   /**
    * With no config nothing happens, and the callback is not called. Of the modes, only
    * ANY_DEVICE, a listed restricted device, a listed or code-matched device in CODE_REQUIRED, and
    * a registered user report true at once. CALCULATOR always reports false here and grants access
    * later through onCodeEntered.
    */
   protected void checkAccess(AccessCallback callback) {
      AccessSettings access;
      AppData app = getAppData();
      accessCallback = callback;
      if (app != null) {
         access = app.getAccess();
         AccessMode mode = access.getMode();
         DeviceIds s = getDeviceIds();
         ActivityPermissions permissions = createDeviceHelper();
         // The explanation is shown only when all three hold: the access config needs the device
         // permission, the device id source needs it, and it is not yet granted. In that case the
         // callback is not called now.
         if (access.needsDevicePermission() && s.needsPermission() && !s.hasPermission(permissions)) {
            OnConfirmListener onClick = new OnConfirmListener() {
               @Override
               public void onConfirm() {
                  // A fresh permission helper is built when the user confirms;
                  // handlePermissionResult reruns this whole check for request code 200.
                  getDeviceIds().requestPermission(createDeviceHelper());
               }
            };
            String msg = access.getTexts().getText("Access_Explain_Permission");
            showDialog(config.getTitle(), msg, onClick, false);
         } else {
            boolean access1 = false;
            switch (mode) {
               case ANY_DEVICE:
                  access1 = true;
                  break;
               // On denial a fatal message is shown, and its OK finishes the activity; the
               // callback still receives false.
               case RESTRICTED_DEVICES:
                  access1 = checkRestrictedDevices(access);
                  if (!access1) {
                     showAccessDenied();
                  }
                  break;
               case CODE_REQUIRED:
                  // isListedDevice is true only when a device id is already on the configured
                  // device list, so such devices pass without entering a code.
                  access1 = isListedDevice();
                  if (!access1) {
                     if (!s.hasIds()) {
                        showFatalMessage("Device ID not found");
                     } else {
                        // On a first run the saved code is empty, so matchesAccessCode returns
                        // false and the code dialog opens. Once a code is accepted it is saved,
                        // and later runs pass here.
                        String code = getSavedAccessCode();
                        access1 = matchesAccessCode(code);
                        if (!access1) {
                           showAccessCodeInput();
                        }
                     }
                  }
                  break;
               // While the form is shown, false is reported; finishing or skipping the form calls
               // resetFragments, which ends in onAccessReady.
               case REGISTER:
                  boolean user = shouldShowRegistration();
                  if (user) {
                     showRegister();
                  } else {
                     // user is registered, we pass check
                     access1 = true;
                  }
                  break;
               case CALCULATOR:
                  showCalculator();
                  break;
            }
            // The callback is called on every branch that ends here, including denials whose
            // dialogs are already up.
            if (callback != null) callback.onAccessChecked(access1);
         }
      }
   }

   /**
    * The first device id found in the configured list wins, and its label is stored in the session
    * info. With no ids, or no listed id, it returns false and the session label is left unchanged.
    */
   private boolean checkRestrictedDevices(AccessSettings access) {
      DeviceEntry match = null;
      boolean passed = false;
      DeviceIds s = getDeviceIds();
      List<String> ids = s.getIds();
      if (ids != null && !ids.isEmpty()) {
         for (String did : ids) {
            DeviceEntry f = access.getDevices().find(did);
            if (f != null) {
               passed = true;
               match = f;
               break;
            }
         }
      }
      if (match != null) {
         GateApplication app = getAppInstance();
         String com = match.getLabel();
         app.getSessionInfo().setDeviceLabel(com);
      }
      return passed;
   }

   // loads the native libraries when the WebView setup of this device needs them
   protected boolean checkLibraries() {
      boolean passed = true;
      if (config != null) {
         AppData app = getAppData();
         if (app != null) {
            // Starts from the app data's record of an earlier check. Libraries are loaded only
            // when that record is false and isWebViewEnabled holds, so the method returns true
            // with no config, after a done check, or on devices where WebView support is off.
            librariesChecked = app.isLibraryCheckDone();
            if (!librariesChecked && isWebViewEnabled()) {
               passed = getTypefaceHelper().loadLibraries(this, config);
               librariesChecked = passed;
               if (!passed) {
                  showLoadError();
               }
            }
         }
      }
      return passed;
   }

   protected abstract Analytics getAnalytics();

   /**
    * Removes the tag that showPin stored, so hasTransactionPin returns false afterwards.
    */
   protected void clearTransactionPin() {
      AppData app = getAppData();
      if (app != null) {
         app.getPreferences().remove("transaction-pin");
      }
   }

   protected abstract SharedPreferences getPrefs();

   protected void closeDrawer() {
      if (drawerLayout != null) {
         drawerLayout.closeDrawer(GravityCompat.START);
      }
   }

   /**
    * Needs config, since getAccessModel dereferences app data. The id is trimmed, and the access
    * model is unlocked with a fixed key before its properties are read. An algorithm of "A" stops
    * after computeCodeA, "BB" after computeCodeBB, and any other value runs computeCodeDefault,
    * which runs both before it.
    */
   protected String computeAccessCode(String code) {
      code = code.trim();
      AccessSettings access = getAccessModel();
      if (!access.isUnlocked()) {
         access.unlock("A2Cx4FG6");
      }
      String alg = access.getProperties().getString("access-code-algorithm");
      return alg.equals("A") ? computeCodeA(code, access) :
         alg.equals("BB") ? computeCodeBB(code, access) :
            computeCodeDefault(code, access);
   }

   /**
    * Returns true when the registration form should show. An unregistered user with no recorded
    * skip is always shown it. With a skip on record, NEVER_AGAIN hides it for good and AFTER_DAYS
    * hides it until enough days pass; the default EVERY_TIME, or a policy that fromValue cannot
    * map, leaves it shown.
    */
   private boolean shouldShowRegistration() {
      boolean status = false;
      boolean registered = isUserRegistered();
      if (!registered) {
         status = true;
         // with a recorded skip date, the skip policy decides whether the form is shown
         SharedPreferences s = getPrefs();
         String regDate = s.getString("registration-skip-date", "");
         if (TextUtil.isNotEmpty(regDate)) {
            String defaultAction = SkipAction.EVERY_TIME.getValue();
            String action = getAccessModel().getProperties().getString("register-skip-action", defaultAction);
            if (TextUtil.isNotEmpty(action)) {
               SkipAction a = SkipAction.fromValue(action);
               if (a != null) {
                  switch (a) {
                     case NEVER_AGAIN:
                        status = false;
                        break;
                     case AFTER_DAYS:
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                           Date date = format.parse(regDate);
                           if (date != null) {
                              // With the default of 3, a skip recorded 2 days ago keeps the form
                              // hidden, and at 3 days it shows again. A skip date that fails to
                              // parse is logged and the form is shown.
                              long dd = DateUtil.difference(date, DateUtil.now(), TimeUnit.DAYS);
                              int days = getAccessModel().getProperties().getInt("register-skip-days", 3);
                              if (dd < days) {
                                 status = false;
                              }
                           }
                        } catch (ParseException e) {
                           e.printStackTrace();
                        }
                        break;
                  }
               }
            }
         }
      }
      return status;
   }

   /**
    * The salted hash is read from its last character back to its first, and each character's code
    * point modulo 10 is appended. aValue ends as the code point of the first character, because
    * the loop finishes at index 0. The digits are then fitted to the code length and each is
    * shifted by aValue modulo 10.
    */
   private String computeCodeA(String code, AccessSettings access) {
      int aValue = 0;
      Hasher sa = new Hasher(access.getSalt());
      String digest = sa.hash(code);
      StringBuilder sb = new StringBuilder();
      for (int index = digest.length() - 1; index >= 0; index--) {
         // For a hash of "3f", 'f' (102) gives 2 and '3' (51) gives 1, so the digits read "21" and
         // aValue is 51. If the fitted string is "2121", each digit plus 51 modulo 10 gives
         // "3232".
         sb.append(digest.codePointAt(index) % 10);
         aValue = digest.codePointAt(index);
      }
      int len = access.getCodeLength();
      String mValue = TextUtil.repeatToLength(sb.toString(), len);
      // The substring keeps exactly len characters whatever repeatToLength returns, so the second
      // loop sees only single digits that parseInt can read.
      mValue = mValue.substring(0, len);
      sb.setLength(0);
      for (int index = 0; index < mValue.length(); index++) {
         String part = mValue.substring(index, index + 1);
         int cValue = Integer.parseInt(part);
         String partResult = Integer.toString((cValue + aValue) % 10);
         sb.append(partResult);
      }
      return sb.toString();
   }

   /**
    * Codes of length 4 or less pass through from computeCodeA unchanged. Longer ones are reordered
    * and then shifted by position, and the length stays the same: 1 + 1 + (n - 5) + 1 + 1 + 1 = n.
    */
   private String computeCodeBB(String code, AccessSettings access) {
      String a = computeCodeA(code, access);
      StringBuilder sb = new StringBuilder();
      if (access.getCodeLength() > 4) {
         // For "123456" the order is the last digit 6, the third from last 4, the middle "3",
         // index 1 gives 2, the second from last 5, and the first 1, giving "643251".
         sb.append(a.charAt(a.length() - 1));
         sb.append(a.charAt(a.length() - 3));
         sb.append(a.substring(2, a.length() - 3));
         sb.append(a.charAt(1));
         sb.append(a.charAt(a.length() - 2));
         sb.append(a.charAt(0));
         a = sb.toString();
         // The shift is the product of the first two reordered digits; for "643251" it is 6 * 4 =
         // 24.
         String b = a.substring(0, 1);
         int bVal = Integer.parseInt(b);
         b = a.substring(1, 2);
         bVal = bVal * Integer.parseInt(b);
         sb.setLength(0);
         for (int index = 0; index < a.length(); index++) {
            String part = a.substring(index, index + 1);
            int aChar = Integer.parseInt(part);
            // Continuing "643251" with a shift of 24: (6+24+0)%10=0, (4+24+1)%10=9, (3+24+2)%10=9,
            // (2+24+3)%10=9, (5+24+4)%10=3 and (1+24+5)%10=0 give "099930".
            int partResult = (aChar + bVal + index) % 10;
            sb.append(Integer.toString(partResult));
         }
      } else {
         sb.append(a);
      }
      return sb.toString();
   }

   /**
    * Takes the computeCodeBB digits as a number and adds the sum of the id's hex digit values
    * times 12347. It then formats the result to the code length and cuts anything longer.
    */
   private String computeCodeDefault(String code, AccessSettings access) {
      String a = computeCodeBB(code, access);
      int aVal = TextUtil.toInt(a);
      int bVal = 0;
      for (int index = 0; index < code.length(); index++) {
         String part = code.substring(index, index + 1);
         // For an id "a1", the sum is 10 + 1 = 11, which adds 11 * 12347 = 135817. Any character
         // that is not a hex digit makes parseInt throw NumberFormatException.
         bVal += Integer.parseInt(part, 16);
      }
      aVal += bVal * 12347;
      String accessCode = TextUtil.toDigits(aVal, access.getCodeLength());
      if (accessCode.length() > access.getCodeLength()) {
         accessCode = accessCode.substring(0, access.getCodeLength());
      }
      return accessCode;
   }

   /**
    * The application context must be a GateApplication, or the cast throws ClassCastException.
    */
   protected GateApplication getAppInstance() {
      return (GateApplication) getApplicationContext();
   }

   protected AppData getAppData() {
      return config != null ? config.getData() : null;
   }

   protected AppConfig getConfig() {
      return config;
   }

   protected void setConfig(AppConfig c) {
      config = c;
   }

   /**
    * The default 0 is no view. showFragment, showCalculator, showRegister and updateFragmentState
    * all place or find fragments in this container, so a subclass hosting fragments overrides it.
    */
   protected int getContainerId() {
      return 0;
   }

   /**
    * getLayoutView must be overridden to return a view before this runs, since setContentView
    * receives its result.
    */
   protected void ensureContentView() {
      if (!contentSet) {
         setContentView(getLayoutView());
         contentSet = true;
      }
   }

   /**
    * Used by getLayoutDirection when the configured direction is FROM_TEXT.
    */
   protected int getDefaultDirection() {
      return ViewCompat.LAYOUT_DIRECTION_LTR;
   }

   protected ActionBarDrawerToggle getDrawerToggle() {
      return drawerToggle;
   }

   protected int getFragmentId() {
      return fragmentId;
   }

   protected void setFragmentId(int id) {
      fragmentId = id;
   }

   protected Class getHomeClass() {
      GateApplication app = getAppInstance();
      return app.getHomeActivityClass();
   }

   protected Class getIntroClass() {
      return loadClass("Intro");
   }

   protected Drawable getIcon(int resId, int color) {
      return UiUtil.tintedDrawable(this, resId, color);
   }

   public View getLayoutView() {
      return null;
   }

   /**
    * LTR is the default. RIGHT_TO_LEFT forces RTL, FROM_INTERFACE_LANGUAGE uses RTL when the
    * user's language is RTL, and FROM_TEXT defers to getDefaultDirection. Whenever a config exists
    * the result is also stored under layout-direction, even below API 17 where it stays LTR, so
    * each isRtl call writes it again.
    */
   protected int getLayoutDirection() {
      AppData app = getAppData();
      int ld = ViewCompat.LAYOUT_DIRECTION_LTR;
      if (app != null) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LayoutDirection lyt = app.getLayoutDirection();
            if (lyt != null) {
               switch (lyt) {
                  case FROM_TEXT:
                     ld = getDefaultDirection();
                     break;
                  case RIGHT_TO_LEFT:
                     ld = ViewCompat.LAYOUT_DIRECTION_RTL;
                     break;
                  case FROM_INTERFACE_LANGUAGE:
                     UserProfile user = app.getUser();
                     if (user != null && user.getLanguage().isRtl()) {
                        ld = ViewCompat.LAYOUT_DIRECTION_RTL;
                     }
                     break;
               }
            }
         }
         app.getPreferences().putInt("layout-direction", ld);
      }
      return ld;
   }

   protected NavigationView getNavigationView() {
      return navigationView;
   }

   private String getSavedAccessCode() {
      return getPrefs().getString("access-code", "");
   }

   /**
    * Whatever fragment holds the Fragment-Settings tag is cast, so another fragment type under
    * that tag throws ClassCastException.
    */
   private SettingsFragment getSettingsFragment() {
      SettingsFragment sf = null;
      String tag = "Fragment-Settings";
      Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
      if (frag != null) {
         sf = (SettingsFragment) frag;
      }
      return sf;
   }

   /**
    * The top of the visible display frame is the bar height. When that is 0, as it can be before
    * layout or in full screen, the system's status_bar_height dimension is used, and 0 is returned
    * if that resource is missing.
    */
   public int getStatusBarHeight() {
      Rect rect = new Rect();
      Window win = getWindow();
      win.getDecorView().getWindowVisibleDisplayFrame(rect);
      int sbh = Math.max(rect.top, 0);
      if (sbh == 0) {
         int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
         if (resId > 0) {
            sbh = getResources().getDimensionPixelSize(resId);
         }
      }
      return sbh;
   }

   /**
    * Needs config; returns the back-stack tag that showPin stored, or an empty string.
    */
   protected String getTransactionPin() {
      return getAppData().getPreferences().getString("transaction-pin", "");
   }

   protected AppSupport getTypefaceHelper() {
      return AppSupport.INSTANCE;
   }

   protected Typeface getTypeface(String name) {
      return getTypefaceHelper().getTypeface(getConfig(), name, this);
   }

   protected UserProfile getUserProfile() {
      AppData app = getAppData();
      return app != null ? app.getUser() : null;
   }

   /**
    * Request 200 reruns checkAccess with the stored callback. Request 203 notifies the share
    * fragment if one is showing. Other codes are ignored.
    */
   protected void handlePermissionResult(int requestCode) {
      switch (requestCode) {
         case 200:
            checkAccess(accessCallback);
            break;
         case 203:
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("Fragment-Share");
            if (fragment != null) {
               ShareFragment share = (ShareFragment) fragment;
               share.onPermissionGranted();
            }
            break;
      }
   }

   protected AccessSettings getAccessModel() {
      return getAppData().getAccess();
   }

   protected boolean hasFragment(String tag) {
      Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
      return f != null;
   }

   /**
    * Also sets drawerEnabled to false, which setDrawerEnabled is the only other writer of.
    */
   public void hideActionBar() {
      ActionBar ab = getSupportActionBar();
      if (ab != null) ab.hide();
      setDrawerEnabled(false);
   }

   /**
    * FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared here. showStatusBar
    * reverses all three flags.
    */
   public void hideStatusBar() {
      Window win = getWindow();
      win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
   }

   /**
    * Both views are looked up in getLayoutView, so it must return the inflated layout. The toggle
    * is registered as a drawer listener so its icon follows drawer slides, and updateHomeIndicator
    * later swaps in the mirrored icon for RTL.
    */
   protected void initDrawer(int layoutResId, int navigationResId) {
      drawerLayout = getLayoutView().findViewById(layoutResId);
      navigationView = getLayoutView().findViewById(navigationResId);
      drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

         @Override
         public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
         }

         @Override
         public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
         }

      };
      drawerToggle.getDrawerArrowDrawable().setColor(Color.WHITE);
      Drawable drawable = getIcon(R.drawable.drawer, Color.WHITE);
      drawerToggle.setHomeAsUpIndicator(drawable);
      drawerLayout.addDrawerListener(drawerToggle);
   }

   /**
    * Only runs when a config exists and tracking is enabled in it; the tracker is initialised with
    * the config before it starts.
    */
   protected void initTracker() {
      AppData app = getAppData();
      if (app != null && app.isTrackingEnabled()) {
         GateApplication ai = getAppInstance();
         Tracker tracker = ai.getTracker();
         tracker.init(this, config);
         tracker.start();
      }
   }

   /**
    * Below API 17, isDestroyed is not available, so isFinishing is used.
    */
   public boolean isActivityDestroyed() {
      boolean b;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         b = isDestroyed();
      } else {
         b = isFinishing();
      }
      return b;
   }

   /**
    * True only in CODE_REQUIRED mode for a device whose id is on the configured list; as a side
    * effect it stores that device's label. showUserList, showAddUser and showPinSetup check it, so
    * in other modes they do nothing.
    */
   protected boolean isListedDevice() {
      AppData app = getAppData();
      boolean code = false;
      if (app != null) {
         AccessSettings access = app.getAccess();
         AccessMode mode = access.getMode();
         if (mode == AccessMode.CODE_REQUIRED) {
            code = checkRestrictedDevices(access);
         }
      }
      return code;
   }

   protected boolean isDrawerClosed() {
      return !isDrawerOpen();
   }

   protected boolean isDrawerOpen() {
      return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
   }

   protected boolean isRtl() {
      return getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL;
   }

   /**
    * A non-empty registered-user-id counts as registered; shouldShowRegistration reads this first.
    */
   private boolean isUserRegistered() {
      SharedPreferences prefs = getPrefs();
      String id = prefs.getString("registered-user-id", "");
      boolean b = TextUtil.isNotEmpty(id);
      if (b) {
         Log.i("AB-Register", "User already registered");
      }
      return b;
   }

   /**
    * Starts from the config's support for the current SDK, but forces false on API 21 and up, so
    * it is true only on older releases. It is also false when brand and manufacturer both equal
    * one fixed value; blank values are replaced by "" so the comparison cannot meet null.
    */
   private boolean isWebViewEnabled() {
      boolean enabled = false;
      AppData app = getAppData();
      if (app != null) {
         WebViewSupport web = app.getSystemInfo().getWebViewSupport();
         enabled = web.isEnabledFor(Build.VERSION.SDK_INT);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) enabled = false;
         String brand = null;
         if (TextUtil.isNotEmpty(Build.BRAND)) {
            brand = Build.BRAND;
         } else {
            brand = "";
         }
         String manufacturer = null;
         if (TextUtil.isNotEmpty(Build.MANUFACTURER)) {
            manufacturer = Build.MANUFACTURER;
         } else {
            manufacturer = "";
         }
         if (brand.equals("chromium") && manufacturer.equals("chromium")) {
            enabled = false;
         }
      }
      return enabled;
   }

   /**
    * The application's foreground state is updated here and in onResume; showMessage and
    * onRequestPermissionsResult read it.
    */
   @Override
   protected void onPause() {
      super.onPause();
      GateApplication app = getAppInstance();
      app.onActivityPaused();
   }

   protected void lockDrawer() {
      if (drawerLayout != null) {
         drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
   }

   protected void onAccessReady() {
      // to be overridden if necessary
   }

   protected void onFragmentReady() {
      // to be overridden
   }

   protected void onLinkOpened(String url) {
   }

   /**
    * Only the first grant result is checked. A denial does nothing, so checkAccess does not rerun
    * and its callback gets no answer. A grant that arrives while the app is in the background is
    * held on the application until onResume.
    */
   public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      if (granted) {
         GateApplication app = getAppInstance();
         if (app.isInForeground()) {
            handlePermissionResult(requestCode);
         } else {
            app.setPendingRequestCode(requestCode);
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      GateApplication app = getAppInstance();
      app.onActivityResumed();
      // The pending code is read and cleared before it is handled, so each held result is handled
      // once.
      if (app.hasPendingPermissionResult()) {
         int code = app.getPendingRequestCode();
         app.clearPendingPermissionResult();
         handlePermissionResult(code);
      }
   }

   protected void onSettingsChanged() {
   }

   protected void onUnlocked() {
   }

   /**
    * The first run with the trial enabled stores today as start-date in yyyy-MM-dd form; later
    * runs parse it back, and a date that fails to parse is logged and today is used. Analytics are
    * notified of each expired start.
    */
   protected void checkTrialPeriod() {
      AppData app = getAppData();
      TrialPeriod trial;
      if (app != null) {
         trial = app.getTrial();
      } else {
         trial = null;
      }
      if (trial != null && trial.isEnabled()) {
         Calendar start = Calendar.getInstance();
         start.set(Calendar.HOUR, 0);
         SharedPreferences prefs = getPrefs();
         String startDate = prefs.getString("start-date", "");
         DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
         if (TextUtil.isNotEmpty(startDate)) {
            try {
               Date date = format.parse(startDate);
               if (date != null) {
                  start.setTime(date);
               }
            } catch (ParseException e) {
               e.printStackTrace();
            }
         } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("start-date", format.format(start.getTime()));
            editor.apply();
         }
         Calendar now = Calendar.getInstance();
         now.set(Calendar.HOUR, 0);
         if (trial.isExpired(start, now)) {
            getAnalytics().onTrialExpired();
            OnConfirmListener onClick = new OnConfirmListener() {
               @Override
               public void onConfirm() {
                  if (getAppData().getTrial().closesApp()) {
                     finish();
                  }
               }
            };
            // the notice is shown once; later starts only close the app if required
            if (!app.isTrialNoticeShown()) {
               app.setTrialNoticeShown(true);
               showDialog("", trial.getMessage(), onClick, false);
            } else if (trial.closesApp()) {
               finish();
            }
         }
      }
   }

   /**
    * When an id is configured, the page is first opened through its app's page scheme; if no
    * activity can handle that, the web link is opened. Without an id, only the web link is tried.
    */
   private void openFacebookPage(MenuLink item) {
      String link = item.getUrl(getUserProfile().getLanguageCode());
      String id = item.getFacebookId(getUserProfile().getLanguageCode());
      if (TextUtil.isNotEmpty(id)) {
         id = "fb://page/" + id;
         if (!openLink(id)) {
            openLink(link);
         }
      } else {
         openLink(link);
      }
   }

   protected void onMenuLinkSelected(MenuLink item) {
      switch (item.getType()) {
         case APP_RATING:
            rateApp();
            break;
         case FACEBOOK:
            openFacebookPage(item);
            break;
         default:
            String link = item.getUrl(getUserProfile().getLanguageCode());
            Log.i("AB-MenuItem", "Link: " + link);
            if (link.toLowerCase().startsWith("tel:")) {
               launchIntent(link, Intent.ACTION_DIAL);
            } else {
               openUrl(link);
            }
            break;
      }
   }

   protected boolean openLink(String link) {
      return launchIntent(link, Intent.ACTION_VIEW);
   }

   /**
    * Returns false only when no activity handles the intent; a link that fails to parse or any
    * other exception is not caught here.
    */
   private boolean launchIntent(String link, final String action) {
      boolean opened = false;
      try {
         Intent intent = new Intent(action);
         Uri uri = Uri.parse(link);
         intent.setData(uri);
         startActivity(intent);
         opened = true;
      } catch (ActivityNotFoundException ex) {
         opened = false;
      }
      return opened;
   }

   protected void openDrawer() {
      if (drawerLayout != null) {
         drawerLayout.openDrawer(GravityCompat.START);
      }
   }

   /**
    * The store app's scheme is tried first; if nothing handles it, the store's web page is opened.
    * That second startActivity is not wrapped, so it can still throw ActivityNotFoundException.
    */
   private void rateApp() {
      Uri uri = Uri.parse("market://details?id=" + config.getStoreId());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
      intent.addFlags(flags);
      try {
         startActivity(intent);
      } catch (ActivityNotFoundException e) {
         String url = "http://play.google.com/store/apps/details?id=" + config.getStoreId();
         Uri webUri = Uri.parse(url);
         startActivity(new Intent(Intent.ACTION_VIEW, webUri));
      }
   }

   protected boolean hasTransactionPin() {
      return TextUtil.isNotEmpty(getTransactionPin());
   }

   /**
    * Both access forms are removed in one transaction. commitAllowingStateLoss lets this run from
    * the delayed runnable in onCodeEntered even after the state is saved. The drawer is unlocked
    * before onAccessReady, and the loading dialog created first stays until dismissLoadingDialog.
    */
   private void resetFragments() {
      createLoadingDialog();
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      String tag = "Fragment-Calculator";
      Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
      if (f != null) {
         tr.remove(f);
      }
      tag = "Fragment-Users-Register";
      f = getSupportFragmentManager().findFragmentByTag(tag);
      if (f != null) {
         tr.remove(f);
      }
      tr.commitAllowingStateLoss();
      unlockDrawer();
      onAccessReady();
   }

   /**
    * Only the first header view is searched; nothing happens when there is no header or the image
    * view is missing.
    */
   protected void setHeaderImage(int imageResId, int resId) {
      NavigationView nav = getNavigationView();
      if (nav != null) {
         int count = nav.getHeaderCount();
         if (count > 0) {
            View header = nav.getHeaderView(0);
            ImageView mv = header.findViewById(imageResId);
            if (mv != null) {
               mv.setImageResource(resId);
            }
         }
      }
   }

   protected void setDrawerEnabled(boolean enabled) {
      drawerEnabled = enabled;
   }

   /**
    * With a typeface, the title is wrapped in a span and the condensed title keeps the plain text.
    * With a typeface but no localized title, the title becomes empty. Without a typeface, the
    * localized title is set as it is, even when null.
    */
   protected void setMenuTitle(MenuItem item, String titleId, Typeface tf) {
      if (item != null) {
         String title = localize(titleId);
         if (tf != null) {
            if (title != null) {
               SpannableString s = new SpannableString(title);
               s.setSpan(new CustomTypefaceSpan(tf), 0, s.length(), 0);
               item.setTitle(s);
               item.setTitleCondensed(title);
               return;
            } else {
               title = "";
            }
         }
         item.setTitle(title);
      }
   }

   protected String localize(String id) {
      return Localizer.INSTANCE.get(id);
   }

   public void showNotice(String title, String message) {
      showDialog(title, message, null, false);
   }

   public void showInfo(String message) {
      showDialog("", message, null, false);
   }

   /**
    * A persistent message has no button, so it stays until dismissMessage or a newer message
    * replaces it.
    */
   public void showDialog(String title, String message, final OnConfirmListener onClick, final boolean persistent) {
      Message alert = new Message(title, message);
      alert.setButtons(persistent ? EnumSet.noneOf(DialogButton.class) : EnumSet.of(DialogButton.OK));
      // onConfirm runs for any button click; a persistent message has no buttons, so its listener
      // never fires.
      alert.setListener(new MessageListener() {
         @Override
         public void onButtonClicked(MessageDialog dialog, DialogButton button) {
            if (onClick != null) {
               onClick.onConfirm();
            }
         }
      });
      showMessage(alert);
   }

   /**
    * A message sent while the app is in the background is dropped, so any onConfirm it carries
    * never runs; a fatal message then does not finish the activity. Any earlier message dialog is
    * removed in the same transaction, so only one is shown at a time.
    */
   public void showMessage(Message alert) {
      GateApplication app = getAppInstance();
      if (!app.isInForeground()) return;
      if (alert.isLogged()) {
         // Newlines are flattened so the logged message stays on one line.
         String text = alert.getText().replace('\n', ' ');
         if (alert.hasTitle()) {
            text = alert.getTitle() + ": " + text;
         }
         Log.i("AB-Message", text);
      }
      MessageDialog prev = getMessageFragment();
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      if (prev != null) {
         tr.remove(prev);
      }
      MessageDialog dialog = MessageDialog.newInstance(alert);
      dialog.show(tr, "Fragment-Message");
   }

   public void showPersistentMessage(String title, String message) {
      showDialog(title, message, null, true);
   }

   protected MessageDialog getMessageFragment() {
      String tag = "Fragment-Message";
      Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
      return frag != null ? (MessageDialog) frag : null;
   }

   /**
    * Pending transactions run first, so a message whose show is still queued is found by its tag
    * and dismissed.
    */
   public void dismissMessage() {
      if (!isActivityDestroyed()) {
         getSupportFragmentManager().executePendingTransactions();
         MessageDialog msg = getMessageFragment();
         if (msg != null) {
            msg.dismissAllowingStateLoss();
         }
      }
   }

   public void displayMessage(Message alert) {
      showMessage(alert);
   }

   /**
    * The dialog gets the item's index in the config's list, or -1 when the item is not in it, and
    * reports changes to onChange.
    */
   public void showTimeSettings(SettingItem item, final SettingChangeListener onChange) {
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      List<SettingItem> s = getConfig().getSettingItems();
      int index = s.indexOf(item);
      TimeSettingsDialog frag = TimeSettingsDialog.newInstance(index);
      frag.setListener(onChange);
      frag.show(tr, "Fragment-Settings-Time");
   }

   public void showSettingsList(SettingItem item, final SettingChangeListener onChange) {
      // An open list dialog is removed first, so only one list dialog shows at a time.
      removeSettingsList();
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      List<SettingItem> s = getConfig().getSettingItems();
      int index = s.indexOf(item);
      SettingsListDialog frag = SettingsListDialog.newInstance(index);
      frag.setListener(onChange);
      frag.show(tr, "Fragment-Settings-List");
   }

   public void showStatusBar() {
      Window win = getWindow();
      win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }

   protected void onPinResult(int result) {
   }

   protected void onPinAction(int mode) {
   }

   /**
    * Commits even when no list dialog is found; with plain commit, this must run before the
    * activity state is saved.
    */
   protected void removeSettingsList() {
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      String tag = "Fragment-Settings-List";
      Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
      if (frag != null) {
         tr.remove(frag);
      }
      tr.commit();
   }

   protected void openUrl(String s) {
      if (TextUtil.isNotEmpty(s)) {
         if (!s.contains(":")) s = "http://" + s;
         openLink(s);
      }
   }

   /**
    * Does nothing before initDrawer creates the toggle. Otherwise it picks the mirrored drawer
    * icon when isRtl holds, which also rewrites the stored layout direction.
    */
   protected void updateHomeIndicator() {
      if (drawerToggle != null) {
         int ind = 0;
         if (isRtl()) {
            ind = R.drawable.drawer_rtl;
         } else {
            ind = R.drawable.drawer;
         }
         Drawable drawable = getIcon(ind, Color.WHITE);
         drawerToggle.setHomeAsUpIndicator(drawable);
      }
   }

   /**
    * Replaces the container's content and adds a back-stack entry named tr-N. The screen id is
    * updated right away from the fragment object, before the commit runs.
    */
   protected void showFragment(Fragment f, String tag) {
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      tr.replace(getContainerId(), f, tag);
      tr.addToBackStack(newTransactionTag());
      tr.commit();
      updateFragmentMode(f);
   }

   /**
    * A BaseFragment id of 0 leaves the current screen id unchanged.
    */
   protected void updateFragmentMode(Fragment f) {
      if (f instanceof BaseFragment) {
         BaseFragment current = (BaseFragment) f;
         int mode = current.getFragmentId();
         if (mode != 0) {
            setFragmentId(mode);
         }
      }
   }

   /**
    * Unlike updateFragmentMode, this sets 0 when the container is empty or holds a fragment that
    * is not a BaseFragment, for example after the back stack is popped.
    */
   protected int updateFragmentState() {
      int mode = 0;
      Fragment f = getSupportFragmentManager().findFragmentById(getContainerId());
      if (f != null) {
         if (f instanceof BaseFragment) {
            BaseFragment current = (BaseFragment) f;
            mode = current.getFragmentId();
         }
      }
      setFragmentId(mode);
      return mode;
   }

   protected void disableDrawerIndicator() {
      if (drawerToggle != null) {
         drawerToggle.setDrawerIndicatorEnabled(false);
      }
   }

   /**
    * Newer releases report their primary ABI from SUPPORTED_ABIS. A notice is shown only on API 17
    * and 18, with an x86 variant of the text; on any other version the failure shows nothing.
    */
   private void showLoadError() {
      String abi = null;
      int ver = Build.VERSION.SDK_INT;
      if (ver >= Build.VERSION_CODES.LOLLIPOP) {
         abi = Build.SUPPORTED_ABIS[0];
      } else {
         abi = Build.CPU_ABI;
      }
      if (ver == Build.VERSION_CODES.JELLY_BEAN_MR1 || ver == Build.VERSION_CODES.JELLY_BEAN_MR2) {
         String id = "Grandroid_Load_Fail_42_43_Other";
         boolean intel = abi.contains("x86");
         if (intel) id = "Grandroid_Load_Fail_42_43_Intel";
         String msg = localize(id);
         showNotice("", msg);
      }
   }

   /**
    * The stored value is the back-stack name just used by showFragment; if this is the third
    * fragment shown, it is tr-3. hasTransactionPin then stays true until clearTransactionPin.
    */
   protected void showPin(int mode) {
      Fragment frag = PinEntryFragment.newInstance(mode);
      showFragment(frag, "Fragment-PIN-Entry");
      getAppData().getPreferences().putString("transaction-pin", currentTransactionTag());
   }

   protected void showUserList() {
      if (isListedDevice()) {
         Fragment d = UsersListFragment.newInstance();
         showFragment(d, "Fragment-Users-List");
         onSettingsChanged();
      }
   }

   /**
    * Increments first, so the first name handed out is tr-1 and currentTransactionTag then repeats
    * it.
    */
   private String newTransactionTag() {
      tagCounter++;
      return currentTransactionTag();
   }

   private String currentTransactionTag() {
      return "tr-" + tagCounter;
   }

   /**
    * Mode 22 is passed to the form and also set as the screen id. The form derives codes through
    * computeAccessCode; its done and skip callbacks do nothing here.
    */
   private void showAddUser() {
      if (isListedDevice()) {
         UserFormFragment form = UserFormFragment.newInstance(22);
         UserFormFragment.Listener listener = new UserFormFragment.Listener() {
            @Override
            public void onDone() {
            }

            @Override
            public String computeCode(String cval) {
               return computeAccessCode(cval);
            }

            @Override
            public void onSkip() {

            }
         };
         form.setListener(listener);
         showFragment(form, "Fragment-Users-Add");
         setFragmentId(22);
         onSettingsChanged();
      }
   }

   protected void showShare() {
      Fragment d = new ShareFragment();
      showFragment(d, "Fragment-Share");
      setFragmentId(4);
      onSettingsChanged();
   }

   /**
    * Unlike showPinSetup, changing the PIN is not limited to listed devices.
    */
   protected void showPinChange() {
      showPin(2);
      onSettingsChanged();
   }

   protected void showPinSetup() {
      if (isListedDevice()) {
         showPin(1);
         onSettingsChanged();
      }
   }

   protected void unlockDrawer() {
      if (drawerLayout != null) {
         drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      }
   }

   /**
    * FLAG_SECURE keeps the window's content out of screenshots and off displays that are not
    * secure.
    */
   protected void enableSecureFlag() {
      Window win = getWindow();
      if (win != null) {
         win.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      }
   }

   protected void enableDrawerIndicator() {
      if (drawerToggle != null) {
         drawerToggle.setDrawerIndicatorEnabled(true);
      }
   }

   /**
    * Needs a support action bar. Before layout its height is 0, so the theme's actionBarSize is
    * resolved instead; 0 is returned when the theme has none.
    */
   public int getActionBarHeight() {
      int actionHeight = getSupportActionBar().getHeight();
      if (actionHeight == 0) {
         TypedValue tv = new TypedValue();
         if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
         }
      }
      return actionHeight;
   }

   /**
    * Does nothing when no message dialog is showing.
    */
   public void setDialogProgress(int progress) {
      MessageDialog prev = getMessageFragment();
      if (prev != null) {
         prev.setProgress(progress);
      }
   }

   public boolean isMessageShowing() {
      MessageDialog msg = getMessageFragment();
      return msg != null;
   }

   protected int toPixels(int density) {
      return UiUtil.dpToPx(this, density);
   }

   /**
    * Any old calculator is removed and a new one is added with this activity as its listener. It
    * is not put on the back stack. The drawer is locked closed, so onCodeEntered is the way on to
    * onAccessReady.
    */
   private void showCalculator() {
      ensureContentView();
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      String name = "Fragment-Calculator";
      Fragment frag = getSupportFragmentManager().findFragmentByTag(name);
      if (frag != null) {
         tr.remove(frag);
      }
      dismissLoadingDialog();
      CalculatorFragment calculator = CalculatorFragment.newInstance();
      calculator.setListener(this);
      tr.add(getContainerId(), calculator, name);
      tr.commitAllowingStateLoss();
      setFragmentId(5);
      onFragmentReady();
      lockDrawer();
   }

   /**
    * Mode 24 is both the form mode and the screen id. Done and skip both call resetFragments;
    * computeCode returns null because registration derives no code. The action bar is hidden and
    * the drawer locked while the form is up.
    */
   private void showRegister() {
      ensureContentView();
      FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
      String name = "Fragment-Users-Register";
      Fragment frag = getSupportFragmentManager().findFragmentByTag(name);
      if (frag != null) {
         tr.remove(frag);
      }
      dismissLoadingDialog();
      UserFormFragment register = UserFormFragment.newInstance(24);
      UserFormFragment.Listener listener = new UserFormFragment.Listener() {
         @Override
         public void onDone() {
            resetFragments();
         }

         @Override
         public String computeCode(String cval) {
            return null;
         }

         @Override
         public void onSkip() {
            resetFragments();
         }
      };
      register.setListener(listener);
      tr.add(getContainerId(), register, name);
      tr.commitAllowingStateLoss();
      setFragmentId(24);
      onFragmentReady();
      hideActionBar();
      lockDrawer();
   }

   protected void createLoadingDialog() {
      loadingDialog = LoadingDialog.create(this);
   }

   protected void dismissLoadingDialog() {
      if (loadingDialog != null) {
         loadingDialog.dismiss();
      }
   }

   /**
    * Needs config for the title. Pressing OK finishes the activity.
    */
   private void showFatalMessage(String message) {
      OnConfirmListener onClick = new OnConfirmListener() {

         @Override
         public void onConfirm() {
            finish();
         }

      };
      String title = config.getTitle();
      showDialog(title, message, onClick, false);
   }

   private DeviceIds getDeviceIds() {
      GateApplication app = getAppInstance();
      return app.getDeviceIds();
   }

   private ActivityPermissions createDeviceHelper() {
      return new ActivityPermissions(this);
   }

   /**
    * Only the first device id is shown, grouped by 2 through formatGroups; with no ids the result
    * is empty.
    */
   private String getDisplayDeviceId() {
      String value = "";
      DeviceIds deviceIds = getDeviceIds();
      List<String> ids = deviceIds.getIds();
      if (ids != null && !ids.isEmpty()) {
         String id = ids.get(0);
         value = TextUtil.formatGroups(id, 2);
      }
      return value;
   }

}
