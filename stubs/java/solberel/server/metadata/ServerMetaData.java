// Stand-in for the application server kernel's server registration (the real kernel cannot be had).
package solberel.server.metadata;

import java.io.File;

import solberel.kernel.JRun;
import solberel.xml.XMLMetaData;

/**
 * One local server of lib/servers.xml: its name and its folder, relative to the installation
 * folder unless absolute.
 */
public class ServerMetaData extends XMLMetaData {

   private String name;
   private String directory;

   public ServerMetaData() {
   }

   public ServerMetaData(XMLMetaData parent, String name, String directory) {
      super(parent);
      this.name = name;
      this.directory = directory;
      sync();
   }

   public String getName() {
      return name;
   }

   /** The absolute path of the server's folder. */
   public String getDirectory() {
      File dir = new File(directory);
      return (dir.isAbsolute() ? dir : new File(JRun.getRootDirectory(), directory)).getPath();
   }
}
