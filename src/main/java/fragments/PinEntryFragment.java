/*
 * Runs the PIN screen as a small state machine over three steps, with the mode in its arguments
 * deciding where it starts and what a correct PIN leads to. The activity must implement Listener,
 * which receives acceptance, completion, a mode change and a close request. Input is compared and
 * stored only as its hash under "pin" in the host's preferences.
 */
package fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.gate.R;
import tools.Hasher;

/**
 * Sets up (mode 1), changes (mode 2) or asks for (mode 3) the app's PIN, which the preferences
 * keep hashed under "pin".
 */
public class PinEntryFragment extends BaseFragment {
   private int step;
   /**
    * The new PIN from step 1, held in plain text only until step 2 compares it.
    */
   private String first;
   private TextView prompt;
   private EditText pin;
   private TextView message;

   public interface Listener {
      void onPinModeSelected(int mode);

      void onPinCompleted(int result);

      void onPinAccepted();

      void onCloseRequested();
   }

   public static PinEntryFragment newInstance(int mode) {
      PinEntryFragment f = new PinEntryFragment();
      Bundle args = new Bundle();
      args.putInt("mode", mode);
      f.setArguments(args);
      return f;
   }

   @Override
   public int getFragmentId() {
      return 6;
   }

   private int mode() {
      return requireArguments().getInt("mode");
   }

   private Listener listener() {
      // Throws ClassCastException unless the hosting activity implements Listener.
      return (Listener) requireActivity();
   }

   private SharedPreferences prefs() {
      return host().getPrefs();
   }

   private static String hash(String pin) {
      // Every hash uses the same Hasher("pin"), so the hash of a typed PIN can be compared with
      // the stored one.
      return new Hasher("pin").hash(pin);
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
      View v = inflater.inflate(R.layout.fragment_pin, container, false);
      prompt = v.findViewById(R.id.prompt);
      pin = v.findViewById(R.id.pin);
      message = v.findViewById(R.id.message);
      // Cancel and change appear only when the PIN is being asked for (mode 3).
      int shown = mode() == 3 ? View.VISIBLE : View.GONE;
      v.findViewById(R.id.cancel).setVisibility(shown);
      v.findViewById(R.id.change).setVisibility(shown);
      v.findViewById(R.id.cancel).setOnClickListener(x -> listener().onCloseRequested());
      v.findViewById(R.id.change).setOnClickListener(x -> listener().onPinModeSelected(2));
      v.findViewById(R.id.ok).setOnClickListener(x -> submit());
      // step 0 asks for the current PIN, 1 for a new one and 2 for the new one again
      step = mode() == 1 || prefs().getString("pin", "").isEmpty() ? 1 : 0;
      showStep(null);
      return v;
   }

   private void showStep(String error) {
      message.setText(error);
      prompt.setText(step == 0 ? (mode() == 3 ? "Enter your PIN" : "Enter your current PIN")
         : step == 1 ? "Enter a new PIN of at least 4 digits" : "Enter the new PIN again");
   }

   private void submit() {
      String p = pin.getText().toString();
      // The field is cleared after each submit, whether the PIN was right or wrong.
      pin.setText("");
      if (step == 0) {
         // Compared by hash; e.g. mode 2 with a wrong current PIN stays on step 0 and shows an
         // error.
         if (!hash(p).equals(prefs().getString("pin", ""))) {
            showStep("Wrong PIN");
         } else if (mode() == 3) {
            listener().onPinAccepted();
         } else {
            step = 1;
            showStep(null);
         }
      } else if (step == 1) {
         // Only the length is checked here: "123" fails, and "1234" moves on to step 2.
         if (p.length() < 4) {
            showStep("The PIN needs at least 4 digits");
         } else {
            first = p;
            step = 2;
            showStep(null);
         }
      } else if (!p.equals(first)) {
         // A mismatch restarts from step 1, so both entries must be typed again.
         step = 1;
         showStep("The PINs do not match");
      } else {
         prefs().edit().putString("pin", hash(p)).apply();
         // The mode is passed as the result: 1 after setup, 2 after a change, and 3 when mode 3
         // found no stored PIN and one was set.
         listener().onPinCompleted(mode());
      }
   }
}
