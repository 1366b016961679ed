package app.gate;

public final class DrawerText {
   public static final int OPEN = R.string.drawer_open;
   public static final int CLOSE = R.string.drawer_close;

   private DrawerText() {
   }
}
