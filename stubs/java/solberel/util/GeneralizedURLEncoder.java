// Stand-in for the application server kernel's URL encoder (the real kernel cannot be had).
package solberel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes text as UTF-8.
 */
public class GeneralizedURLEncoder {

   public static String encode(String text) {
      try {
         return URLEncoder.encode(text, "UTF-8");
      }
      catch (UnsupportedEncodingException exc) {
         throw new IllegalStateException(exc);
      }
   }
}
