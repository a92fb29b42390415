package solberel.jmc.management;

import solberel.util.RB;

/**
 * This Exception is thrown when a connection to a local or remote machine fails.
 */
public class MachineConnectionFailedException extends Exception {

   private String host;
   
   /**
    * The host is kept only to build the localized message on demand.
    */
   public MachineConnectionFailedException(String host) {
      this.host = host;
   }
   
   public String getMessage() {
      return RB.getString(this, "MachineConnectionFailedException", host);
   }
}
