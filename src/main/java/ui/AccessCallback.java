/*
 * Receives the result of an access check; passed is true when the check succeeded.
 */
package ui;

public interface AccessCallback {
   void onAccessChecked(boolean passed);
}
