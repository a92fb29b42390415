package solberel.jmc.management;

import solberel.util.RB;

/**
 * This Exception is thrown when a user attempts to get the specified server name,
 * and it does not exist.
 */
public class NoSuchServerException extends IllegalArgumentException {

   private String server;
   
   /**
    * The server name is kept only for the localized message; callers pass it already URL-encoded.
    */
   public NoSuchServerException(String server) {
      this.server = server;
   }
   
   public String getMessage() {
      return RB.getString(this, "NoSuchServerException", server);
   }
}
