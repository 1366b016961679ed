/*
 * Date helpers: the whole-unit difference between two dates, and the current time.
 */
package util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateUtil {

   private DateUtil() {
   }

   /**
    * Whole units from one date to the other, negative when "to" comes first.
    */
   public static long difference(Date from, Date to, TimeUnit unit) {
      // TimeUnit.convert drops the fraction toward zero: 36 hours gives 1 day, and minus 36 hours
      // gives -1.
      return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
   }

   public static Date now() {
      return new Date();
   }
}
