/*
 * Action ids passed to onUserAction to switch between the users list and the add-user form.
 */
package lists;

/**
 * The actions on the users of a listed device.
 */
public final class UserActions {
   public static final int ADD_USER = 1;
   public static final int SHOW_LIST = 2;

   private UserActions() {
   }

   public interface Listener {
      void onUserAction(int id);
   }
}
