package app.gate;

public final class Icons {
   public static final int DRAWER = R.drawable.drawer;
   public static final int DRAWER_RTL = R.drawable.drawer_rtl;

   private Icons() {
   }
}
