/*
 * Robolectric tests of the start-up gate: the drawer menu, styles, each access mode, the
 * device-permission flow, the trial period and the drawer links. Most tests start TestActivity
 * with a config for one access mode, after setting or clearing the Android id. They then read the
 * dialog message, or check whether home is shown. The application object is shared, so its session
 * info holds the label of the device that passed last.
 */
package app.gate;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fragments.AccessCodeDialog;

import static app.gate.TestActivity.config;
import static app.gate.TestActivity.idle;
import static app.gate.TestActivity.setAndroidId;
import static app.gate.TestActivity.start;
import static app.gate.TestActivity.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GateTest {
   private final GateApplication app = (GateApplication) RuntimeEnvironment.getApplication();

   @Test
   public void startsOnHomeWithDrawer() {
      MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
      idle();
      assertEquals(View.VISIBLE, a.findViewById(R.id.home).getVisibility());
      Menu menu = a.getNavigationView().getMenu();
      // Ids 1000 to 1003 are the drawer links that menuLinksOpenTheirTargets opens; of the two
      // links checked here, only one has an icon.
      assertEquals(9, menu.size());
      assertEquals("Rate the app", menu.findItem(1000).getTitle().toString());
      assertNull(menu.findItem(1002).getIcon());
      assertNotNull(menu.findItem(1003).getIcon());
      assertEquals("Settings", menu.findItem(1).getTitle().toString());
      assertEquals("Change the PIN", menu.findItem(5).getTitle().toString());
   }

   @Test
   public void emptyStyleColourGivesTheDefault() throws Exception {
      JSONObject c = config("ANY_DEVICE");
      // An empty colour takes the default branch of UiUtil.parseColor, which must come out white
      // here.
      c.getJSONObject("styles").getJSONObject("ui.drawer").put("background-color", "");
      TestActivity a = start(c);
      assertEquals(Color.WHITE, ((ColorDrawable) a.getNavigationView().getBackground()).getColor());
   }

   @Test
   public void restrictedDevices() throws Exception {
      setAndroidId("9774d56d682e549c");
      assertTrue(start(config("RESTRICTED_DEVICES")).isHomeShown());
      assertEquals("Front desk", app.getSessionInfo().getDeviceLabel());
      setAndroidId("a1b2c3d4e5f60718");
      TestActivity a = start(config("RESTRICTED_DEVICES"));
      assertFalse(a.isHomeShown());
      // The rejected id is shown in groups of two, through formatGroups.
      assertEquals("This device (a1 b2 c3 d4 e5 f6 07 18) may not use the app.", a.message());
      a.ok();
      assertTrue(a.isFinishing());
   }

   @Test
   public void codeRequired() throws Exception {
      JSONObject c = config("CODE_REQUIRED");
      setAndroidId("9774d56d682e549c");
      assertTrue(start(c).isHomeShown());
      // With no Android id, the app stops with a message before any code is asked for.
      setAndroidId(null);
      TestActivity a = start(c);
      assertEquals("Device ID not found", a.message());
      a.ok();
      assertTrue(a.isFinishing());
      setAndroidId("a1b2c3d4e5f60718");
      String[][] schemes = {{"A", "800362"}, {"BB", "808969"}, {"C", "219183"}};
      for (String[] scheme : schemes) {
         c.getJSONObject("access").getJSONObject("properties").put("access-code-algorithm", scheme[0]);
         // Clearing the stored code makes each start ask for it again. Each scheme name is paired
         // with the code it must accept for this device id, and a wrong code keeps the prompt open
         // with a message.
         a.getPrefs().edit().remove("access-code").commit();
         a = start(c);
         View prompt = a.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code").requireView();
         assertEquals("a1b2c3d4e5f60718", TestActivity.text(prompt, R.id.device_id));
         type(prompt, R.id.code, "111111");
         prompt.findViewById(R.id.ok).performClick();
         assertEquals("Wrong code", TestActivity.text(prompt, R.id.message));
         assertFalse(a.isHomeShown());
         type(prompt, R.id.code, scheme[1]);
         prompt.findViewById(R.id.ok).performClick();
         idle();
         assertTrue(scheme[0], a.isHomeShown());
         // A further start goes straight to home, because the accepted code was stored.
         assertTrue(start(c).isHomeShown());
      }
      a.getPrefs().edit().remove("access-code").commit();
      a = start(c);
      AccessCodeDialog prompt = (AccessCodeDialog) a.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code");
      // Cancelling the code prompt finishes the activity.
      prompt.requireView().findViewById(R.id.cancel).performClick();
      assertTrue(a.isFinishing());
   }

   @Test
   public void devicePermissionIsAskedAndResultHeldUntilResume() throws Exception {
      setAndroidId(null);
      JSONObject c = config("RESTRICTED_DEVICES");
      // The added device is matched by the phone id read through TelephonyManager once
      // READ_PHONE_STATE is granted.
      c.getJSONObject("access").put("device-permission", true);
      c.getJSONObject("access").getJSONArray("devices").put(new JSONObject().put("id", "359881030314356").put("label", "Phone"));
      TestActivity a = start(c);
      assertEquals("The app needs the phone's ID to check this device.", a.message());
      a.ok();
      ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
      assertEquals(200, request.requestCode);
      shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
      shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");
      // The grant arrives while the activity is paused; home must appear only after resume, so the
      // check is held until then.
      a.controller.pause();
      a.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
      idle();
      assertFalse(a.isHomeShown());
      a.controller.resume();
      idle();
      assertTrue(a.isHomeShown());
      assertEquals("Phone", app.getSessionInfo().getDeviceLabel());
   }

   @Test
   public void trialExpires() throws Exception {
      JSONObject c = config("ANY_DEVICE");
      TestActivity a = start(c);
      String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
      assertEquals(today, a.getPrefs().getString("start-date", ""));
      assertNull(a.message());
      Date before = new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
      // Moving the stored start date 31 days back makes the next start report the end of the trial
      // and log it under the tracker tag.
      a.getPrefs().edit().putString("start-date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(before)).commit();
      a = start(c);
      assertEquals("The trial period has ended.", a.message());
      assertTrue(ShadowLog.getLogsForTag("AB-Tracker").stream().anyMatch(l -> l.msg.endsWith("trial expired")));
      a.ok();
      assertTrue(a.isFinishing());
      // After the message is confirmed, later starts finish at once without showing it again.
      a = start(c);
      assertNull(a.message());
      assertTrue(a.isFinishing());
   }

   @Test
   public void menuLinksOpenTheirTargets() throws Exception {
      TestActivity a = start(config("ANY_DEVICE"));
      // Before activity checks are on, the rating and Facebook items open their app-scheme
      // addresses, the phone item a dial screen, and the last item its web page.
      assertEquals("market://details?id=app.gate", open(a, 1000).getDataString());
      assertEquals("fb://page/100200300", open(a, 1001).getDataString());
      Intent dial = open(a, 1002);
      assertEquals(Intent.ACTION_DIAL, dial.getAction());
      assertEquals("tel:+15550100", dial.getDataString());
      assertEquals("http://www.example.com", open(a, 1003).getDataString());
      // with only a browser installed, the store and Facebook links fall back to the web
      ShadowPackageManager pm = shadowOf(app.getPackageManager());
      ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
      pm.addActivityIfNotPresent(browser);
      IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
      web.addCategory(Intent.CATEGORY_DEFAULT);
      web.addDataScheme("http");
      web.addDataScheme("https");
      pm.addIntentFilterForActivity(browser, web);
      // With checks on, starting an activity that no installed app handles fails; only the
      // browser's http and https filter can take the two links now.
      shadowOf(app).checkActivities(true);
      assertEquals("http://play.google.com/store/apps/details?id=app.gate", open(a, 1000).getDataString());
      assertEquals("https://www.facebook.com/gate.app", open(a, 1001).getDataString());
   }

   private Intent open(TestActivity a, int item) {
      // Selects the drawer item and returns the intent it started, or null when nothing was
      // started.
      a.select(item);
      return shadowOf(a).getNextStartedActivity();
   }
}
