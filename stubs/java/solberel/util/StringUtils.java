// Stand-in for the application server kernel's string utilities (the real kernel cannot be had).
package solberel.util;

import java.util.regex.Pattern;

/**
 * String matching helpers.
 */
public class StringUtils {

   /**
    * True when the text matches the pattern, where each '*' stands for any run of characters.
    */
   public static boolean matchString(String pattern, String text) {
      String[] parts = pattern.split("\\*", -1);
      StringBuilder regex = new StringBuilder();
      for (int i = 0; i < parts.length; i++) {
         if (i > 0)
            regex.append(".*");
         regex.append(Pattern.quote(parts[i]));
      }
      return Pattern.matches(regex.toString(), text);
   }
}
