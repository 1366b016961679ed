/*
 * Receives the app's analytics events; the trial's expiry is the only one.
 */
package app.gate;

public interface Analytics {
   void onTrialExpired();
}
