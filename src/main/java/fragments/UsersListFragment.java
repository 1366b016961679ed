/*
 * Lists the users stored under "users" as one three-line text row each: name, device id and code.
 * The add button asks the activity to open the add form. load reads the same stored list that
 * UserFormFragment appends to.
 */
package fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gate.R;
import lists.UserActions;

/**
 * The users added on this device, with their device ids and codes.
 */
public class UsersListFragment extends BaseFragment {

   public static UsersListFragment newInstance() {
      return new UsersListFragment();
   }

   @Override
   public int getFragmentId() {
      return 23;
   }

   static JSONArray load(SharedPreferences prefs) {
      try {
         // A missing value reads as an empty list. Text that does not parse also gives an empty
         // list, so the next user added starts a fresh stored list.
         return new JSONArray(prefs.getString("users", "[]"));
      } catch (JSONException e) {
         return new JSONArray();
      }
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
      View v = inflater.inflate(R.layout.fragment_users, container, false);
      LinearLayout list = v.findViewById(R.id.users);
      JSONArray users = load(host().getPrefs());
      for (int i = 0; i < users.length(); i++) {
         JSONObject u = users.optJSONObject(i);
         TextView t = new TextView(requireContext());
         // These are raw pixels, not dp.
         t.setPadding(0, 16, 0, 16);
         t.setText(u.optString("name") + "\n" + u.optString("device") + "\n" + u.optString("code"));
         list.addView(t);
      }
      v.findViewById(R.id.add).setOnClickListener(x -> ((UserActions.Listener) requireActivity()).onUserAction(UserActions.ADD_USER));
      return v;
   }
}
