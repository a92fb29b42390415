// Stand-in for the application server kernel (the real kernel cannot be had): the installation
// folder comes from the jrun.home system property and the running server's name from jrun.server.name.
package solberel.kernel;

import java.io.File;

/**
 * Facts about the installation and the server this code runs in.
 */
public class JRun {

   public static String getServerName() {
      return System.getProperty("jrun.server.name");
   }

   public static String getRootLibDirectory() {
      return new File(getRootDirectory(), "lib").getPath();
   }

   /** The installation folder. */
   public static File getRootDirectory() {
      return new File(System.getProperty("jrun.home")).getAbsoluteFile();
   }
}
