/*
 * Splits a string on a literal separator and keeps empty fields: "a,,b" gives "a", "", "b", and
 * text ending in the separator adds a trailing empty field.
 */
package unnamed;

import java.util.Vector;

/**
 * String helpers.
 */
public class TextUtil {
   /** Splits at every separator and keeps empty fields. */
   public static String[] split(String text, String separator) {
      Vector parts = new Vector();
      int start = 0;

      for(int index = text.indexOf(separator); index >= 0; index = text.indexOf(separator, start)) {
         parts.addElement(text.substring(start, index));
         start = index + separator.length();
      }

      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }
}
