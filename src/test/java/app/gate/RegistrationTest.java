/*
 * Checks the registration flow of a start in register mode. The form hides the action bar and
 * rejects a partly filled form. Once registration succeeds, later starts go straight to home. The
 * skip test changes the skip property in place on the shared config object, and each later start
 * reads that object, so every step sees the changes before it.
 */
package app.gate;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fragments.UserFormFragment;

import static app.gate.TestActivity.config;
import static app.gate.TestActivity.press;
import static app.gate.TestActivity.start;
import static app.gate.TestActivity.text;
import static app.gate.TestActivity.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

   @Test
   public void registeringOpensTheAppFromThenOn() throws Exception {
      JSONObject c = config("REGISTER");
      TestActivity a = start(c);
      assertTrue(a.screen() instanceof UserFormFragment);
      // The action bar stays hidden while the form covers the screen.
      assertFalse(a.getSupportActionBar().isShowing());
      View form = a.screen().requireView();
      type(form, R.id.name, "Ada");
      press(form, "Register");
      // Only the name is filled, so the form refuses and home stays hidden.
      assertEquals("Please fill in every field.", text(form, R.id.message));
      assertFalse(a.isHomeShown());
      type(form, R.id.second, "ada@example.com");
      press(form, "Register");
      assertNull(a.screen());
      assertTrue(a.isHomeShown());
      assertTrue(a.getSupportActionBar().isShowing());
      // A fresh start with the same config skips the form, so the registration was stored.
      assertTrue(start(c).isHomeShown());
   }

   @Test
   public void skipShowsTheFormAgainAsConfigured() throws Exception {
      JSONObject c = config("REGISTER");
      JSONObject properties = c.getJSONObject("access").getJSONObject("properties");
      TestActivity a = start(c);
      press(a.screen().requireView(), "Skip");
      assertTrue(a.isHomeShown());
      // These puts change c itself, so the next start sees the new skip rule.
      properties.put("register-skip-action", "every-time");
      assertFalse(start(c).isHomeShown());
      properties.put("register-skip-action", "never-again");
      assertTrue(start(c).isHomeShown());
      properties.put("register-skip-action", "after-days");
      // Just after a skip, the day-based rule still lets home open.
      assertTrue(start(c).isHomeShown());
      // An old skip date makes the waiting period expire, so the form returns.
      a.getPrefs().edit().putString("registration-skip-date", "2000-01-01").commit();
      assertFalse(start(c).isHomeShown());
   }
}
