/*
 * Called when the user confirms an action.
 */
package ui;

public interface OnConfirmListener {
   void onConfirm();
}
