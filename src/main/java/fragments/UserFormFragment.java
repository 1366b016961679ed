/*
 * Serves two forms on one layout, told apart by the form number kept in the arguments. Registering
 * (24) needs both fields, stores the user in this device's preferences and calls onDone; skipping
 * stores today's date and calls onSkip. Adding (22) asks the listener for the other device's code,
 * shows it, appends the user to the stored "users" list and asks the activity to show that list.
 * The listener must be set before any button is tapped, and the activity must implement
 * UserActions.Listener.
 */
package fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.gate.R;
import lists.UserActions;

/**
 * Form 24 registers this device's user (a name and a contact, or a skip); form 22 adds a user of
 * another device and gives that device's access code.
 */
public class UserFormFragment extends BaseFragment {
   private Listener listener;
   private EditText name;
   private EditText second;
   private TextView message;

   public interface Listener {
      void onDone();

      String computeCode(String deviceId);

      void onSkip();
   }

   /**
    * The form number goes into the arguments, so it is still there when the system recreates the
    * fragment.
    */
   public static UserFormFragment newInstance(int form) {
      UserFormFragment f = new UserFormFragment();
      Bundle args = new Bundle();
      args.putInt("form", form);
      f.setArguments(args);
      return f;
   }

   public void setListener(Listener listener) {
      this.listener = listener;
   }

   @Override
   public int getFragmentId() {
      return requireArguments().getInt("form");
   }

   private boolean isRegister() {
      return getFragmentId() == 24;
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
      View v = inflater.inflate(R.layout.fragment_user_form, container, false);
      name = v.findViewById(R.id.name);
      second = v.findViewById(R.id.second);
      message = v.findViewById(R.id.message);
      Button ok = v.findViewById(R.id.ok);
      Button skip = v.findViewById(R.id.skip);
      // On the add form the second field takes the other device's id instead of a contact, and
      // nothing can be skipped.
      if (!isRegister()) {
         second.setHint("Device ID");
         ok.setText("Add");
         skip.setVisibility(View.GONE);
      }
      ok.setOnClickListener(x -> submit());
      skip.setOnClickListener(x -> {
         // Written with US digits, so the stored date reads the same whatever the device locale
         // is.
         String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
         host().getPrefs().edit().putString("registration-skip-date", today).apply();
         listener.onSkip();
      });
      return v;
   }

   private void submit() {
      String n = name.getText().toString().trim();
      String s = second.getText().toString().trim();
      SharedPreferences prefs = host().getPrefs();
      if (isRegister()) {
         // Both trimmed fields must be non-empty here; only the add form lets the name stay empty.
         if (n.isEmpty() || s.isEmpty()) {
            message.setText("Please fill in every field.");
            return;
         }
         prefs.edit().putString("registered-user-id", s).putString("registered-user-name", n).apply();
         listener.onDone();
      } else if (s.isEmpty()) {
         message.setText("Please enter the user's device ID.");
      } else {
         String code = listener.computeCode(s);
         message.setText(code);
         JSONArray users = UsersListFragment.load(prefs);
         try {
            // put throws only for a null name or a non-finite number, and neither can occur with
            // these fixed names and string values, so the checked exception is rethrown unchecked.
            users.put(new JSONObject().put("name", n).put("device", s).put("code", code));
         } catch (JSONException e) {
            throw new IllegalStateException(e);
         }
         prefs.edit().putString("users", users.toString()).apply();
         ((UserActions.Listener) requireActivity()).onUserAction(UserActions.SHOW_LIST);
      }
   }
}
