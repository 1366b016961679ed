/*
 * Drives the PIN screens of a code-required start on a listed device ID. It sets a PIN, asks for
 * it on a later start and changes it. All tests share setUp, which first checks the rejection
 * messages before storing a PIN. Later starts reuse the stored preferences, so each test depends
 * on setUp having run first in the same test.
 */
package app.gate;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fragments.PinEntryFragment;

import static app.gate.TestActivity.config;
import static app.gate.TestActivity.press;
import static app.gate.TestActivity.setAndroidId;
import static app.gate.TestActivity.start;
import static app.gate.TestActivity.text;
import static app.gate.TestActivity.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

   /**
    * Types each PIN in turn on the PIN screen and returns its last message.
    */
   private static String enter(TestActivity a, String... pins) {
      // One view serves every PIN in the list, so a multi-step flow such as old, new, confirm must
      // stay on the same fragment.
      View v = a.screen().requireView();
      for (String pin : pins) {
         type(v, R.id.pin, pin);
         press(v, "OK");
      }
      return text(v, R.id.message);
   }

   private static TestActivity setUp(String pin) throws Exception {
      // The device ID is set before start, since the start decides the flow from it.
      setAndroidId("9774d56d682e549c");
      TestActivity a = start(config("CODE_REQUIRED"));
      a.select(4);
      assertEquals("The PIN needs at least 4 digits", enter(a, "123"));
      assertEquals("The PINs do not match", enter(a, pin, "9999"));
      // Entering the same PIN twice is what stores it and closes the screen.
      enter(a, pin, pin);
      assertNull(a.screen());
      // The stored value must not hold the PIN's digits as typed.
      assertFalse(a.getPrefs().getString("pin", "").contains(pin));
      return a;
   }

   @Test
   public void theNextStartAsksForThePin() throws Exception {
      setUp("1234");
      JSONObject c = config("CODE_REQUIRED");
      TestActivity a = start(c);
      assertTrue(a.screen() instanceof PinEntryFragment);
      assertFalse(a.isHomeShown());
      assertEquals("Wrong PIN", enter(a, "0000"));
      enter(a, "1234");
      assertNull(a.screen());
      assertTrue(a.isHomeShown());
      // A third start shows the prompt again; cancelling it finishes the activity instead of
      // opening home.
      a = start(c);
      press(a.screen().requireView(), "Cancel");
      assertTrue(a.isFinishing());
   }

   @Test
   public void changedPinReplacesTheOldOne() throws Exception {
      TestActivity a = setUp("1234");
      // Changing the PIN takes the old one first, then the new one twice, all on one screen.
      a.select(5);
      assertEquals("Wrong PIN", enter(a, "0000"));
      enter(a, "1234", "5678", "5678");
      assertNull(a.screen());
      a = start(config("CODE_REQUIRED"));
      // After the change, the old PIN is refused on the next start.
      assertEquals("Wrong PIN", enter(a, "1234"));
      enter(a, "5678");
      assertTrue(a.isHomeShown());
   }
}
