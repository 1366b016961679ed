/*
 * Maps the config's skip-action text to a constant by exact, case-sensitive match. fromValue gives
 * null for null or unknown text, such as "Every-Time".
 */
package model;

/**
 * What happens on the starts after the registration form was skipped, as the access property
 * "register-skip-action" names it.
 */
public enum SkipAction {
   EVERY_TIME("every-time"), NEVER_AGAIN("never-again"), AFTER_DAYS("after-days");

   private final String value;

   SkipAction(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   public static SkipAction fromValue(String value) {
      for (SkipAction a : values()) {
         if (a.value.equals(value)) return a;
      }
      return null;
   }
}
