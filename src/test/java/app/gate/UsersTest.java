/*
 * Checks the users list, which drawer item 3 opens only on a listed device. Adding a user stores a
 * row of three lines: the name, the device ID and an access code. When a later start runs on that
 * device ID, it prompts for the code, and the right code opens home. Device IDs are set before
 * each start, since the start reads them.
 */
package app.gate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fragments.UsersListFragment;

import static app.gate.TestActivity.config;
import static app.gate.TestActivity.idle;
import static app.gate.TestActivity.press;
import static app.gate.TestActivity.setAndroidId;
import static app.gate.TestActivity.start;
import static app.gate.TestActivity.text;
import static app.gate.TestActivity.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

   private static String firstUser(TestActivity a) {
      a.select(3);
      assertTrue(a.screen() instanceof UsersListFragment);
      ViewGroup users = a.screen().requireView().findViewById(R.id.users);
      // Each user row is a text view whose lines hold the name, device ID and code.
      return ((TextView) users.getChildAt(0)).getText().toString();
   }

   @Test
   public void aListedDeviceAddsUsersWithTheirCodes() throws Exception {
      JSONObject c = config("CODE_REQUIRED");
      setAndroidId("9774d56d682e549c");
      TestActivity a = start(c);
      // The listed device ID set above is what lets item 3 open the users list.
      a.select(3);
      press(a.screen().requireView(), "Add user");
      View form = a.screen().requireView();
      type(form, R.id.name, "Bob");
      press(form, "Add");
      // A name without a device ID is refused with a message on the same form.
      assertEquals("Please enter the user's device ID.", text(form, R.id.message));
      type(form, R.id.second, "a1b2c3d4e5f60718");
      press(form, "Add");
      String[] user = firstUser(a).split("\n");
      assertEquals("Bob", user[0]);
      assertEquals("a1b2c3d4e5f60718", user[1]);
      // The same row after a new start shows that the user was stored.
      assertEquals(String.join("\n", user), firstUser(start(c)));
      // the code is the one that Bob's device is asked for
      setAndroidId(user[1]);
      a = start(c);
      // The start on that device ID shows a code prompt, found by its fragment tag.
      View prompt = a.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code").requireView();
      type(prompt, R.id.code, user[2]);
      prompt.findViewById(R.id.ok).performClick();
      idle();
      assertTrue(a.isHomeShown());
   }

   @Test
   public void anUnlistedDeviceHasNoUsers() throws Exception {
      setAndroidId("a1b2c3d4e5f60718");
      TestActivity a = start(config("CODE_REQUIRED"));
      a.select(3);
      // On an unlisted device, item 3 opens no screen.
      assertNull(a.screen());
   }
}
