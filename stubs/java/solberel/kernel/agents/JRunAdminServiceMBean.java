// Stand-in for the application server kernel's admin service interface (the real kernel cannot be had).
package solberel.kernel.agents;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * The admin service of a running server: its MBeans, the installation's servers and their offline
 * settings, and the files on its host. Server folders and relative paths are those of the named
 * server.
 */
public interface JRunAdminServiceMBean {

   // MBeans of this server

   boolean isRegistered(ObjectName name) throws Exception;

   MBeanInfo getMBeanInfo(ObjectName name) throws Exception;

   Object getAttribute(ObjectName name, String attribute) throws Exception;

   AttributeList getAttributes(ObjectName name, String[] attributes) throws Exception;

   void setAttribute(ObjectName name, Attribute attribute) throws Exception;

   Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception;

   Set queryMBeans(ObjectName name, QueryExp query) throws Exception;

   void createService(String parent, String classname, String name, Map attributes) throws Exception;

   // Servers of the installation

   List listServers() throws Exception;

   void addServer(String name, String directory) throws Exception;

   void createServer(String name, String directory, String template) throws Exception;

   void deleteServer(String name, boolean removeDirectory) throws Exception;

   void startServer(String name) throws Exception;

   void stopServer(String name) throws Exception;

   String getServerPath(String server) throws Exception;

   // Offline settings

   String getOfflineJNDIProperty(String server, String name) throws Exception;

   void setOfflineJNDIProperty(String server, String name, String value) throws Exception;

   String getOfflineServiceProperty(String server, String service, String name) throws Exception;

   void setOfflineServiceProperty(String server, String service, String name, String value) throws Exception;

   List getOfflineServicePropertyValues(String server, String service, String name) throws Exception;

   void addOfflineServicePropertyValue(String server, String service, String name, String value) throws Exception;

   void removeAllOfflineServicePropertyValues(String server, String service, String name) throws Exception;

   String getJVMConfigProperty(String name) throws Exception;

   void setJVMConfigProperty(String name, String value) throws Exception;

   // Files on the host

   String[] listRoots() throws Exception;

   String[] listFiles(String server, String path) throws Exception;

   String getFileName(String server, String path) throws Exception;

   boolean isDirectory(String server, String path) throws Exception;

   String getParentFile(String server, String path) throws Exception;

   String[] listReadOnlyFiles(String server, String path) throws Exception;
}
