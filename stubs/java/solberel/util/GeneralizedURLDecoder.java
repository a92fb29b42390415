// Stand-in for the application server kernel's URL decoder (the real kernel cannot be had).
package solberel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes URL-encoded UTF-8 text.
 */
public class GeneralizedURLDecoder {

   public static String decode(String text) {
      try {
         return URLDecoder.decode(text, "UTF-8");
      }
      catch (UnsupportedEncodingException exc) {
         throw new IllegalStateException(exc);
      }
   }
}
