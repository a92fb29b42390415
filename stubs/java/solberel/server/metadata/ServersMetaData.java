// Stand-in for the application server kernel's list of local servers (the real kernel cannot be had).
package solberel.server.metadata;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import solberel.xml.MetaDataException;
import solberel.xml.XMLMetaData;

/**
 * The local servers registered in lib/servers.xml.
 */
public class ServersMetaData extends XMLMetaData {

   private List serverMetaData;

   public ServersMetaData(File file) throws MetaDataException {
      setMetaDataSource(file);
      importXML(file);
   }

   public Iterator getServers() {
      return serverMetaData == null ? Collections.emptyIterator() : serverMetaData.iterator();
   }

   public ServerMetaData getServer(String name) {
      for (Iterator it = getServers(); it.hasNext();) {
         ServerMetaData server = (ServerMetaData)it.next();
         if (server.getName().equals(name))
            return server;
      }
      return null;
   }
}
