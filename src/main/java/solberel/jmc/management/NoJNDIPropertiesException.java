package solberel.jmc.management;

import solberel.util.RB;

/**
 * This Exception is thrown when attempting to connect to a JNDI environment that
 * does not have any properties set.
 */
public class NoJNDIPropertiesException extends Exception {

   private String server;
   
   /**
    * The server name is kept only for the localized message.
    */
   public NoJNDIPropertiesException(String server) {
      this.server = server;
   }
   
   public String getMessage() {
      return RB.getString(this, "NoJNDIPropertiesException", server);
   }
}
