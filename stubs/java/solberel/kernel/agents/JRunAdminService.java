// Stand-in for the application server kernel's admin service (the real kernel cannot be had): the
// servers "run" in this JVM, each with its own MBean server, and work on the installation's files.
package solberel.kernel.agents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.QueryExp;

import solberel.kernel.JRun;
import solberel.server.ServerManagement;
import solberel.server.metadata.ServerMetaData;
import solberel.server.metadata.ServersMetaData;

/**
 * The admin service of one running server. Running servers are kept per installation folder; the
 * server named by jrun.server.name runs from the first use of an installation, the others after
 * startServer.
 */
public class JRunAdminService implements JRunAdminServiceMBean {

   private static final Map<File, Map<String, JRunAdminService>> RUNNING = new HashMap<File, Map<String, JRunAdminService>>();

   private static final String PROVIDER_URL = "java.naming.provider.url";

   private final String serverName;
   private final MBeanServer mbeans = MBeanServerFactory.newMBeanServer("DefaultDomain");

   /**
    * Starts a server: registers its admin service, its JRunServer service (the offline JRunServer
    * properties as attributes), its DeployerService (an MBean for each *.war, *.jar, *.ear and
    * *.rar entry of its folder) and its ResourceDeployer.
    */
   private JRunAdminService(String serverName) throws Exception {
      this.serverName = serverName;
      File dir = serverDir(serverName);
      if (!dir.isDirectory())
         throw new FileNotFoundException(dir.getPath());
      register("JRunAdminService", this);

      Map properties = new HashMap();
      for (String line : serviceLines(serverName)) {
         int equals = line.indexOf('=');
         if (line.startsWith("JRunServer/") && !properties.containsKey(line.substring(11, equals)))
            properties.put(line.substring(11, equals), line.substring(equals + 1));
      }
      register("JRunServer", new DynamicService("solberel.kernel.JRunServer", properties, new ServerControl()));

      String[] kinds = { "war", "WARs", "jar", "EJBs", "ear", "EARs", "rar", "RARs" };
      String[] entries = dir.list();
      Arrays.sort(entries);
      Map deployed = new HashMap();
      for (int i = 0; i < kinds.length; i += 2) {
         List names = new ArrayList();
         for (String entry : entries) {
            if (entry.endsWith("." + kinds[i])) {
               ObjectName name = new ObjectName("DefaultDomain:type=" + kinds[i] + ",name=" + entry);
               Map attributes = new HashMap();
               attributes.put("Name", entry);
               attributes.put("Path", new File(dir, entry).getPath());
               mbeans.registerMBean(new DynamicService("solberel.kernel.DeployedComponent", attributes, null), name);
               names.add(name.toString());
            }
         }
         deployed.put(kinds[i + 1], names.toArray(new String[0]));
      }
      register("DeployerService", new DynamicService("solberel.kernel.DeployerService", deployed, null));
      register("ResourceDeployer", new DynamicService("solberel.kernel.ResourceDeployer", new HashMap(), new ResourceDeployer()));
   }

   /** Operations of the JRunServer service. */
   public class ServerControl {
      public void stop() throws Exception {
         stopServer(serverName);
      }
   }

   /** Operations of the ResourceDeployer service. */
   public class ResourceDeployer {
      public void createDataSource(Properties properties) throws Exception {
         mbeans.registerMBean(new DynamicService("jrun.sql.management.DataSourceService", new HashMap(properties), null),
            dataSourceName(properties.getProperty("dbname")));
      }

      public void removeDataSource(String name) throws Exception {
         mbeans.unregisterMBean(dataSourceName(name));
      }
   }

   /** The running server of the current installation with that name, or null. */
   public static synchronized JRunAdminService getRunningServer(String name) throws Exception {
      return running().get(name);
   }

   /** The running server of the current installation whose JNDI port is the given one, or null. */
   public static synchronized JRunAdminService getRunningServer(int port) throws Exception {
      for (JRunAdminService server : running().values())
         if (port(server.serverName) == port)
            return server;
      return null;
   }

   private static Map<String, JRunAdminService> running() throws Exception {
      File home = JRun.getRootDirectory();
      Map<String, JRunAdminService> servers = RUNNING.get(home);
      if (servers == null) {
         JRunAdminService first = new JRunAdminService(JRun.getServerName());
         servers = new HashMap<String, JRunAdminService>();
         servers.put(first.serverName, first);
         RUNNING.put(home, servers);
      }
      return servers;
   }

   // MBeans of this server

   public boolean isRegistered(ObjectName name) {
      return mbeans.isRegistered(name);
   }

   public MBeanInfo getMBeanInfo(ObjectName name) throws Exception {
      return mbeans.getMBeanInfo(name);
   }

   public Object getAttribute(ObjectName name, String attribute) throws Exception {
      return mbeans.getAttribute(name, attribute);
   }

   public AttributeList getAttributes(ObjectName name, String[] attributes) throws Exception {
      return mbeans.getAttributes(name, attributes);
   }

   public void setAttribute(ObjectName name, Attribute attribute) throws Exception {
      mbeans.setAttribute(name, attribute);
   }

   public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception {
      return mbeans.invoke(name, operation, params, signature);
   }

   public Set queryMBeans(ObjectName name, QueryExp query) {
      return mbeans.queryMBeans(name, query);
   }

   public void createService(String parent, String classname, String name, Map attributes) throws Exception {
      mbeans.registerMBean(new DynamicService(classname, new HashMap(attributes), null), new ObjectName(parent, "service", name));
   }

   // Servers of the installation

   public List listServers() throws Exception {
      List names = new ArrayList();
      for (Iterator it = ServerManagement.refreshServersMetaData().getServers(); it.hasNext();)
         names.add(((ServerMetaData)it.next()).getName());
      return names;
   }

   public void addServer(String name, String directory) throws Exception {
      ServersMetaData servers = ServerManagement.refreshServersMetaData();
      if (servers.getServer(name) != null)
         throw new IllegalArgumentException("Server already exists: " + name);
      new ServerMetaData(servers, name, directory).exportDocument();
   }

   /**
    * Adds the server and writes its SERVER-INF files: the console server's JNDI properties with the
    * next free port. The stand-in writes them itself instead of unpacking the template.
    */
   public void createServer(String name, String directory, String template) throws Exception {
      int port = 0;
      for (Iterator it = listServers().iterator(); it.hasNext();)
         port = Math.max(port, port((String)it.next()));
      addServer(name, directory);
      Properties jndi = load(jndiFile(JRun.getServerName()));
      jndi.setProperty(PROVIDER_URL, "localhost:" + (port + 1));
      jndiFile(name).getParentFile().mkdirs();
      store(jndi, jndiFile(name));
   }

   public void deleteServer(String name, boolean removeDirectory) throws Exception {
      File dir = serverDir(name);
      stopServer(name);
      ServerMetaData server = ServerManagement.refreshServersMetaData().getServer(name);
      server.remove();
      server.exportDocument();
      if (removeDirectory && dir.exists()) {
         try (Stream<Path> paths = Files.walk(dir.toPath())) {
            for (Path path : paths.sorted(Collections.reverseOrder()).collect(Collectors.toList()))
               Files.delete(path);
         }
      }
   }

   public void startServer(String name) throws Exception {
      synchronized (JRunAdminService.class) {
         if (!running().containsKey(name))
            running().put(name, new JRunAdminService(name));
      }
   }

   public void stopServer(String name) throws Exception {
      synchronized (JRunAdminService.class) {
         running().remove(name);
      }
   }

   public String getServerPath(String server) throws Exception {
      return serverDir(server).getPath();
   }

   /**
    * Whether the server's SERVER-INF/users.properties (user=password), if it has one, holds the
    * principal with these credentials.
    */
   public boolean accepts(Object principal, Object credentials) throws Exception {
      File file = new File(serverDir(serverName), "SERVER-INF/users.properties");
      return !file.exists() || (principal != null && credentials != null
         && credentials.toString().equals(load(file).getProperty(principal.toString())));
   }

   // Offline settings

   public String getOfflineJNDIProperty(String server, String name) throws Exception {
      return load(jndiFile(server)).getProperty(name);
   }

   public void setOfflineJNDIProperty(String server, String name, String value) throws Exception {
      Properties jndi = load(jndiFile(server));
      jndi.setProperty(name, value);
      store(jndi, jndiFile(server));
   }

   public String getOfflineServiceProperty(String server, String service, String name) throws Exception {
      List values = getOfflineServicePropertyValues(server, service, name);
      return values.isEmpty() ? null : (String)values.get(0);
   }

   public void setOfflineServiceProperty(String server, String service, String name, String value) throws Exception {
      removeAllOfflineServicePropertyValues(server, service, name);
      addOfflineServicePropertyValue(server, service, name, value);
   }

   public List getOfflineServicePropertyValues(String server, String service, String name) throws Exception {
      String prefix = service + "/" + name + "=";
      List values = new ArrayList();
      for (String line : serviceLines(server))
         if (line.startsWith(prefix))
            values.add(line.substring(prefix.length()));
      return values;
   }

   public void addOfflineServicePropertyValue(String server, String service, String name, String value) throws Exception {
      List<String> lines = serviceLines(server);
      lines.add(service + "/" + name + "=" + value);
      Files.write(servicesFile(server).toPath(), lines, StandardCharsets.UTF_8);
   }

   public void removeAllOfflineServicePropertyValues(String server, String service, String name) throws Exception {
      String prefix = service + "/" + name + "=";
      List<String> lines = serviceLines(server);
      for (Iterator<String> it = lines.iterator(); it.hasNext();)
         if (it.next().startsWith(prefix))
            it.remove();
      Files.write(servicesFile(server).toPath(), lines, StandardCharsets.UTF_8);
   }

   public String getJVMConfigProperty(String name) throws Exception {
      return load(jvmConfigFile()).getProperty(name);
   }

   public void setJVMConfigProperty(String name, String value) throws Exception {
      Properties config = load(jvmConfigFile());
      config.setProperty(name, value);
      store(config, jvmConfigFile());
   }

   // Files on the host

   public String[] listRoots() {
      File[] roots = File.listRoots();
      String[] paths = new String[roots.length];
      for (int i = 0; i < roots.length; i++)
         paths[i] = roots[i].getPath();
      return paths;
   }

   public String[] listFiles(String server, String path) throws Exception {
      File[] files = file(server, path).listFiles();
      if (files == null)
         return null;
      String[] paths = new String[files.length];
      for (int i = 0; i < files.length; i++)
         paths[i] = files[i].getPath();
      return paths;
   }

   public String getFileName(String server, String path) throws Exception {
      File file = file(server, path);
      return file.getName().length() == 0 ? file.getPath() : file.getName();
   }

   public boolean isDirectory(String server, String path) throws Exception {
      return file(server, path).isDirectory();
   }

   public String getParentFile(String server, String path) throws Exception {
      return file(server, path).getParent();
   }

   /** The files below the folder that lack the owner's write permission. */
   public String[] listReadOnlyFiles(String server, String path) throws Exception {
      File dir = file(server, path);
      if (!dir.exists())
         throw new FileNotFoundException(dir.getPath());
      try (Stream<Path> paths = Files.walk(dir.toPath())) {
         return paths.filter(Files::isRegularFile)
            .filter(p -> { try { return !Files.getPosixFilePermissions(p).contains(PosixFilePermission.OWNER_WRITE); }
                           catch (IOException exc) { return false; } })
            .map(Path::toString).toArray(String[]::new);
      }
   }

   // Helpers

   private void register(String service, Object mbean) throws Exception {
      mbeans.registerMBean(mbean, new ObjectName("DefaultDomain", "service", service));
   }

   private static ObjectName dataSourceName(String name) throws Exception {
      return new ObjectName("DefaultDomain", "service", "JRunDataSource-" + name);
   }

   private static File serverDir(String server) throws Exception {
      ServerMetaData metadata = ServerManagement.refreshServersMetaData().getServer(server);
      if (metadata == null)
         throw new IllegalArgumentException("No such server: " + server);
      return new File(metadata.getDirectory());
   }

   /** A path of the server's host; a relative one is taken from the server's folder. */
   private static File file(String server, String path) throws Exception {
      File file = new File(path);
      return file.isAbsolute() ? file : new File(serverDir(server), path);
   }

   private static File jndiFile(String server) throws Exception {
      return new File(serverDir(server), "SERVER-INF/jndi.properties");
   }

   /** Offline service properties, a line "service/name=value" each; a name may have several. */
   private static File servicesFile(String server) throws Exception {
      return new File(serverDir(server), "SERVER-INF/services.txt");
   }

   private static File jvmConfigFile() {
      return new File(JRun.getRootDirectory(), "bin/jvm.config");
   }

   private static List<String> serviceLines(String server) throws Exception {
      File file = servicesFile(server);
      return file.exists() ? new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) : new ArrayList<String>();
   }

   /** The port of the server's JNDI provider URL, or 0 when it has none. */
   private static int port(String server) throws Exception {
      String url = load(jndiFile(server)).getProperty(PROVIDER_URL);
      return url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
   }

   private static Properties load(File file) throws IOException {
      Properties properties = new Properties();
      if (file.exists()) {
         try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
         }
      }
      return properties;
   }

   private static void store(Properties properties, File file) throws IOException {
      try (OutputStream out = new FileOutputStream(file)) {
         properties.store(out, null);
      }
   }
}
