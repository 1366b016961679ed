/*
 * Robolectric tests of the calculator access mode. The app opens on the calculator with the drawer
 * locked closed, and its keys do arithmetic. Entering the code opens home and unlocks the drawer.
 */
package app.gate;

import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import fragments.CalculatorFragment;

import static app.gate.TestActivity.config;
import static app.gate.TestActivity.press;
import static app.gate.TestActivity.start;
import static app.gate.TestActivity.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

   private static void keys(View calculator, String keys) {
      // Presses one key per character, so operators must be the display symbols ×, − and ÷, not
      // ASCII.
      for (char k : keys.toCharArray()) press(calculator, String.valueOf(k));
   }

   private static int lockMode(TestActivity a) {
      return ((DrawerLayout) a.findViewById(R.id.drawer)).getDrawerLockMode(GravityCompat.START);
   }

   @Test
   public void calculatesBehindALockedDrawer() throws Exception {
      TestActivity a = start(config("CALCULATOR"));
      assertTrue(a.screen() instanceof CalculatorFragment);
      assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(a));
      View calculator = a.screen().requireView();
      keys(calculator, "12+30=");
      assertEquals("42", text(calculator, R.id.display));
      // A digit after a result starts a new sum, and the keys work left to right: 7×6 is 42, minus
      // 2 is 40, and divided by 4 is 10, where precedence would give 41.5.
      keys(calculator, "7×6−2÷4=");
      assertEquals("10", text(calculator, R.id.display));
      keys(calculator, "8÷0=");
      assertEquals("Error", text(calculator, R.id.display));
      assertFalse(a.isHomeShown());
   }

   @Test
   public void theCodeOpensTheApp() throws Exception {
      TestActivity a = start(config("CALCULATOR"));
      View calculator = a.screen().requireView();
      keys(calculator, "1+2=");
      // Runs main-looper work posted up to half a second ahead, so any delayed reaction to the
      // result has happened before the checks.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      assertEquals("3", text(calculator, R.id.display));
      assertTrue(a.screen() instanceof CalculatorFragment);
      keys(calculator, "1234=");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      // With the code accepted, no screen is left over the home view.
      assertNull(a.screen());
      assertTrue(a.isHomeShown());
      assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(a));
   }
}
