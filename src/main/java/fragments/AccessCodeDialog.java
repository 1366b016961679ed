/*
 * Shows the device id it gets from the listener and checks typed codes through it. OK with a valid
 * code reports the code and closes; an invalid code shows an error and keeps the dialog open.
 * Cancel reports the cancellation and closes.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.gate.R;

/**
 * Shows this device's id and takes the access code for it; only a valid code or Cancel closes it.
 */
public class AccessCodeDialog extends DialogFragment {
   private Listener listener;

   public interface Listener {
      boolean isCodeValid(String code);

      void onCodeAccepted(String code);

      void onCancel();

      String getDeviceId();
   }

   /**
    * The status-bar height is added to the layout's top padding so the content starts below the
    * bar; the dialog is not cancelable, so back and outside taps do not close it.
    */
   public static AccessCodeDialog newInstance(int statusBarHeight) {
      AccessCodeDialog d = new AccessCodeDialog();
      Bundle args = new Bundle();
      args.putInt("top", statusBarHeight);
      d.setArguments(args);
      d.setCancelable(false);
      return d;
   }

   /**
    * Must be set before the view is created, because onCreateView reads the device id from it and
    * the buttons call it.
    */
   public void setListener(Listener listener) {
      this.listener = listener;
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
      View v = inflater.inflate(R.layout.dialog_access_code, container, false);
      v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + requireArguments().getInt("top"), v.getPaddingRight(), v.getPaddingBottom());
      ((TextView) v.findViewById(R.id.device_id)).setText(listener.getDeviceId());
      EditText code = v.findViewById(R.id.code);
      TextView error = v.findViewById(R.id.message);
      v.findViewById(R.id.ok).setOnClickListener(x -> {
         // The code is passed on exactly as typed, with no trimming.
         String c = code.getText().toString();
         if (listener.isCodeValid(c)) {
            listener.onCodeAccepted(c);
            dismiss();
         } else {
            // The field keeps its text so the user can correct it.
            error.setText("Wrong code");
         }
      });
      v.findViewById(R.id.cancel).setOnClickListener(x -> {
         listener.onCancel();
         dismiss();
      });
      return v;
   }
}
