/*
 * Builds a non-cancelable AlertDialog from a Message, with a hidden horizontal progress bar that
 * appears once setProgress is called.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import model.DialogButton;

/**
 * Shows a message with its buttons. The user can close it only with a button; a message with
 * none stays until the app dismisses it.
 */
public class MessageDialog extends DialogFragment {
   private Message message;
   private ProgressBar progress;

   public static MessageDialog newInstance(Message message) {
      MessageDialog d = new MessageDialog();
      d.message = message;
      d.setCancelable(false);
      return d;
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle state) {
      progress = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
      // Hidden until setProgress is called, so plain messages show no bar.
      progress.setVisibility(View.GONE);
      AlertDialog.Builder b = new AlertDialog.Builder(requireContext()).setMessage(message.getText()).setView(progress);
      if (message.hasTitle()) b.setTitle(message.getTitle());
      for (DialogButton button : message.getButtons()) {
         b.setPositiveButton(android.R.string.ok, (d, which) -> {
            // Reports the DialogButton to the message's listener when one is set; the alert dialog
            // closes after its button is pressed.
            if (message.getListener() != null) message.getListener().onButtonClicked(this, button);
         });
      }
      return b.create();
   }

   public void setProgress(int value) {
      // Before onCreateDialog has run there is no bar, and the call does nothing; the value uses
      // the bar's default scale of 0 to 100.
      if (progress != null) {
         progress.setVisibility(View.VISIBLE);
         progress.setProgress(value);
      }
   }
}
