// Stand-in for the application server kernel's message bundle lookup (the real kernel cannot be had).
package solberel.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads messages from the RB.properties of the caller's package and formats their arguments.
 */
public class RB {

   public static String getString(Object caller, String key, Object... args) {
      Class type = (caller instanceof Class) ? (Class)caller : caller.getClass();
      String bundle = type.getPackage().getName() + ".RB";
      try {
         String message = ResourceBundle.getBundle(bundle, java.util.Locale.ROOT, type.getClassLoader()).getString(key);
         return MessageFormat.format(message, args);
      }
      catch (MissingResourceException exc) {
         return key;
      }
   }
}
