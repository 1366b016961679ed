/*
 * Called by MessageDialog with the dialog and the button the user pressed.
 */
package fragments;

import model.DialogButton;

public interface MessageListener {
   void onButtonClicked(MessageDialog dialog, DialogButton button);
}
