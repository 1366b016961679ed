/*
 * Shows a spinner dialog as soon as create returns. The user cannot cancel it, so the caller must
 * call dismiss to close it.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog {
   private final Dialog dialog;

   private LoadingDialog(Context context) {
      dialog = new Dialog(context);
      dialog.setContentView(new ProgressBar(context));
      dialog.setCancelable(false);
   }

   public static LoadingDialog create(Context context) {
      LoadingDialog d = new LoadingDialog(context);
      d.dialog.show();
      return d;
   }

   public void dismiss() {
      dialog.dismiss();
   }
}
