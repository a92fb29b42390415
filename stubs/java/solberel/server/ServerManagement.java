// Stand-in for the application server kernel's server management (the real kernel cannot be had).
package solberel.server;

import java.io.File;

import solberel.kernel.JRun;
import solberel.server.metadata.ServersMetaData;
import solberel.xml.MetaDataException;

/**
 * Reads the local servers of the installation's lib/servers.xml.
 */
public class ServerManagement {

   private static File source;
   private static long timestamp;
   private static ServersMetaData servers;

   /**
    * Returns the local servers, reading the file again only when it changed since the last call,
    * so an unchanged file gives the same objects.
    */
   public static synchronized ServersMetaData refreshServersMetaData() throws MetaDataException {
      File file = new File(JRun.getRootLibDirectory(), "servers.xml");
      if (servers == null || !file.equals(source) || file.lastModified() != timestamp) {
         servers = new ServersMetaData(file);
         source = file;
         timestamp = file.lastModified();
      }
      return servers;
   }
}
