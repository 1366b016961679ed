/*
 * Base for the app's screens: each reports a numeric id and reaches its activity as a
 * MainActivity.
 */
package fragments;

import androidx.fragment.app.Fragment;

import app.gate.MainActivity;

/**
 * A screen of the app, known to the activity by its id.
 */
public abstract class BaseFragment extends Fragment {

   public abstract int getFragmentId();

   protected MainActivity host() {
      return (MainActivity) requireActivity();
   }
}
