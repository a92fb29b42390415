package solberel.jmc.management;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import solberel.jmc.metadata.ClusterMetaData;
import solberel.jmc.metadata.JmcSettingsMetaData;
import solberel.jmc.metadata.PropertyMetaData;
import solberel.jmc.metadata.RemoteServerMetaData;
import solberel.jmc.metadata.ServerMetaData;
import solberel.kernel.JRun;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.server.ServerManagement;
import solberel.util.RB;
import solberel.xml.MetaDataException;

/**
 * JMCConfiguration is an object used manage the servers JMC is aware of.
 */
public class JMCConfiguration {

   /**
    * The JMCConfiguration is stored in the HttpSession, where <code>JMC_CONFIGURATION</code>
    * is the key to use to retrieve it as a session variable.
    */
   public static final String JMC_CONFIGURATION = "jrun.jmc.JMCConfiguration";

   /**
    * Name of the JMC settings XML file.
    */
   private static final String JMC_PROPERTIES_FILE = "jmc.xml";
   
   /**
    * JMC settings meta data.
    */
   private JmcSettingsMetaData metadata;
   
   /**
    * Timestamp of the JMC settings which were last imported.
    */
   private long metadataTimestamp;
   
   /**
    * Cache of Server objects, keyed by their server meta data.
    */
   private Map serverObjCache;

   /**
    * Login information for connecting to servers.
    */
   private Credentials defaultCredentials;
   
   /**
    * Returns the JMCConfiguration object from the HttpSession.  If it isn't in the
    * session yet, it is created and added to the session.
    */
   public static JMCConfiguration getInstance(HttpSession httpSession)
      throws MetaDataException {

      // Lookup and creation are not synchronized, so two concurrent requests on a new session can
      // each build a configuration and the later setAttribute wins.
      JMCConfiguration config =
         (JMCConfiguration)httpSession.getAttribute(JMC_CONFIGURATION);
      if (config == null) {
         config = new JMCConfiguration();
         httpSession.setAttribute(JMC_CONFIGURATION, config);
      }
      return config;
   }
   
   /**
    * Returns the JMCConfiguration object from the HttpSession.  If it isn't in the
    * session yet, it is created and added to the session.
    */
   public static JMCConfiguration getConfiguration(HttpSession httpSession)
      throws MetaDataException {
       
      return JMCConfiguration.getInstance(httpSession);
   }
   
   /**
    * Create the data structures needed to manage servers and clusters.
    */
   private JMCConfiguration() throws MetaDataException {
      // Loads jmc.xml before the cache exists; a MetaDataException here aborts construction and
      // nothing is stored in the session.
      refreshMetaData();
      serverObjCache = new HashMap();
   }
   
   // ----------------------------------------------------------------------------------
   
   /**
    * Returns the names of all of the properties.
    */
   public List getProperties() throws MetaDataException {
      // Every public accessor re-reads the settings first, so edits made to jmc.xml on disk are
      // picked up between calls.
      refreshMetaData();
      List returnVal = new ArrayList();
      Iterator iter = metadata.getProperties().iterator();
      while (iter.hasNext()) {
         PropertyMetaData prop = (PropertyMetaData)iter.next();
         returnVal.add(prop.getName());
      }
      return returnVal;
   }

   /**
    * Returns the value of the specified property.
    */
   public String getProperty(String name) throws MetaDataException {
      refreshMetaData();
      PropertyMetaData prop = metadata.getProperty(name);
      if (prop != null)
         return prop.getValue();
      return null;
   }

   /**
    * Sets the value of the specified property.  If value is null, the property will
    * be removed from the settings file.
    */
   public void setProperty(String name, String value) throws MetaDataException {
      refreshMetaData();
      PropertyMetaData prop = metadata.getProperty(name);
      if (value != null) {
         if (prop != null)
            prop.setValue(value);
         else
            new PropertyMetaData(metadata, name, value);
      }
      else if (prop != null) {
         prop.remove();
      }
      // Changes live only in memory until exported; the file is written even when value is null
      // and no property existed.
      metadata.exportDocument();
   }
   
   // ----------------------------------------------------------------------------------

   /**
    * Returns the names of all of the clusters in the JMC settings.
    */
   public List getClusters() throws MetaDataException {
      refreshMetaData();
      List returnVal = new ArrayList();
      List clusters = metadata.getClusters();
      if (clusters != null) {
         Iterator iter = clusters.iterator();
         while (iter.hasNext()) {
            ClusterMetaData clus = (ClusterMetaData)iter.next();
            returnVal.add(clus.getDomainName());
         }
      }
      return returnVal;
   }
   
   /**
    * Returns an object representing the cluster with the specified name.
    * @param clusterName Name of the cluster to fetch.
    */
   public Cluster getCluster(String clusterName) throws MetaDataException {
      refreshMetaData();
      
      ClusterMetaData cluster = metadata.getCluster(clusterName);
      if (cluster == null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.NoSuchCluster", URLEncoder.encode(clusterName)));
      return new Cluster(this, cluster);
   }
   
   /**
    * Registers a new cluster with JMC.
    * @param clusterName Name of the cluster.
    */
   public Cluster registerCluster(String clusterName)
      throws IOException, MetaDataException {
      return registerCluster(clusterName, null);
   }
   
   /**
    * Registers a new cluster with JMC.
    * @param clusterName Name of the cluster.
    * @param serverNames Names of servers to add to the cluster.  May be null.
    */
   public Cluster registerCluster(String clusterName, List serverNames)
      throws IOException, MetaDataException {
      
      refreshMetaData();
         
      // make sure cluster doesn't already exist
      ClusterMetaData cluster = metadata.getCluster(clusterName);
      if (cluster != null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.ClusterAlreadyExists", clusterName));
      
      // make sure servers are valid
      if (serverNames != null && serverNames.size() != 0) {
         // Valid names include both local and remote servers, so a cluster may mix them.
         List validServers = getServers();
         // The per-name loop only runs to find the first missing name for the message; containsAll
         // already decided the outcome.
         if (!validServers.containsAll(serverNames)) {
            Iterator iter = serverNames.iterator();
            while (iter.hasNext()) {
               String name = (String)iter.next();
               if (!validServers.contains(name))
                  throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.NoSuchServer", name));
            }
         }
      }
      
      // register cluster
      cluster = new ClusterMetaData(metadata, clusterName);
      // Duplicate names in serverNames are not filtered, so each occurrence adds its own server
      // entry.
      if (serverNames != null) {
         Iterator iter = serverNames.iterator();
         while (iter.hasNext())
            new ServerMetaData(cluster, (String)iter.next());
      }
      
      // Export happens only after every server entry is added, so a validation failure leaves the
      // file untouched.
      metadata.exportDocument();
      return new Cluster(this, cluster);
   }

   /**
    * Unregisters a cluster.
    * @param clusterName Name of the cluster.
    */
   public void unregisterCluster(String clusterName) throws MetaDataException {
      refreshMetaData();
      
      ClusterMetaData cluster = metadata.getCluster(clusterName);
      if (cluster == null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.NoSuchCluster", clusterName));

      cluster.remove();
      metadata.exportDocument();
   }
   
   /**
    * Returns the cluster that the specified server belongs to.
    * Returns null if server does not belong to any clusters.
    */
   public Cluster getServerCluster(String serverName)
      throws MetaDataException {
      refreshMetaData();
      
      ClusterMetaData cluster;
      List clusters = metadata.getClusters();
      if (clusters != null) {
         Iterator iter = clusters.iterator();
         while (iter.hasNext()) {
            cluster = (ClusterMetaData)iter.next();
            Iterator iter2 = cluster.getServers().iterator();
            while (iter2.hasNext()) {
               ServerMetaData server = (ServerMetaData)iter2.next();
               // The first cluster containing the server wins; a server listed in several clusters
               // reports only one.
               if (serverName.equals(server.getName())) {
                  return new Cluster(this, cluster);
               }
            }
         }
      }
      return null;
   }
   
   // ----------------------------------------------------------------------------------

   /**
    * Returns a list of server names.
    */
   public List getServers() throws IOException, MetaDataException {
      List serverNames = new ArrayList();
      // Local names come first, then remote ones; a name present in both appears twice.
      serverNames.addAll(getLocalServers());
      serverNames.addAll(getRemoteServers());
      return serverNames;
   }
   
   /**
    * Returns the specified Server.
    * @param serverName Name of Server.
    */
   public Server getServer(String serverName) throws MetaDataException, IOException {
      // Local servers are checked before remote ones, so a local server shadows a remote
      // registration of the same name.
      solberel.server.metadata.ServerMetaData localMetaData = ServerManagement.refreshServersMetaData().getServer(serverName);
      if (localMetaData != null)
         return fetchServerObject(localMetaData);

      refreshMetaData();
      RemoteServerMetaData remoteMetaData =
         metadata.getRemoteServer(serverName);
      if (remoteMetaData != null)
         return fetchServerObject(remoteMetaData);
      
      // Unlike the other lookups this throws NoSuchServerException, which is still an
      // IllegalArgumentException for callers.
      throw new NoSuchServerException(URLEncoder.encode(serverName));
   }

   /**
    * Returns a list of remote server names.
    */
   public List getRemoteServers() throws MetaDataException {
      refreshMetaData();
      
      List names = new ArrayList();
      List remoteServers = metadata.getRemoteServers();
      if (remoteServers != null) {
         Iterator iter = remoteServers.iterator();
         while (iter.hasNext()) {
            RemoteServerMetaData server = (RemoteServerMetaData)iter.next();
            names.add(server.getName());
         }
      }
      return names;
   }
   
   /**
    * Returns the specified remote Server.
    * @param serverName Name of Server.
    */
   public Server getRemoteServer(String serverName) throws MetaDataException {
      refreshMetaData();
      
      RemoteServerMetaData server =
         metadata.getRemoteServer(serverName);
      if (server == null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.NoSuchServer", serverName));
      
      return fetchServerObject(server);
   }

   /**
    * Registers the specified server.
    * @param name Name under which the remote server is registered.
    * @param serverName Name of the server on the remote host.
    * @param host Host Name or IP address of the remote server.
    * @param port Port of the remote server.
    */
   public Server registerRemoteServer(String name, String serverName, String host, int port)
      throws MetaDataException {

      refreshMetaData();
      
      // make sure server doesn't already exist
      RemoteServerMetaData server =
         metadata.getRemoteServer(name);
      if (server != null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.ServerAlreadyExists", name));

      // register server
      server = new RemoteServerMetaData(metadata, name, serverName, host, port);
      // The server entry is written to jmc.xml before the Server object is created or cached.
      metadata.exportDocument();
      
      return fetchServerObject(server);
   }

   /**
    * Unregisters the specified server.
    * @param serverName Name of server.
    */
   public void unregisterRemoteServer(String serverName) throws MetaDataException {
      refreshMetaData();
      
      RemoteServerMetaData server =
         metadata.getRemoteServer(serverName);
      if (server == null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.NoSuchServer", serverName));

      // unregister server
      server.remove();
      // The file is exported before cluster membership is cleaned up; if removeServer fails, the
      // server is unregistered but still listed in its cluster.
      metadata.exportDocument();
      
      // remove server from any clusters
      Cluster cluster = getServerCluster(serverName);
      if (cluster != null)
         cluster.removeServer(serverName);
   }

   // ----------------------------------------------------------------------------------
   
   /**
    * Returns a list of names of local servers.
    */
   public List getLocalServers() throws IOException, MetaDataException {
      List names = new ArrayList();
      
      Iterator iter = ServerManagement.refreshServersMetaData().getServers();
      while (iter.hasNext()) {
         solberel.server.metadata.ServerMetaData server =
            (solberel.server.metadata.ServerMetaData)iter.next();
         names.add(server.getName());
      }
      return names;
   }
   
   /**
    * Returns the specified local Server.
    * @param serverName Name of Server.
    */
   public Server getLocalServer(String serverName) throws IOException, MetaDataException {
      solberel.server.metadata.ServerMetaData server =
         ServerManagement.refreshServersMetaData().getServer(serverName);
      if (server == null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.NoSuchServer", serverName));
      
      return fetchServerObject(server);
   }
   
   /**
    * Adds the specified local Server.
    * @param serverName Name of Server.
    * @param serverDir Path to server directory.
    */
   public Server addLocalServer(String serverName, String serverDir) throws Exception {

      // make sure server doesn't already exist
      solberel.server.metadata.ServerMetaData server =
         ServerManagement.refreshServersMetaData().getServer(serverName);
      if (server != null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.ServerAlreadyExists", serverName));

      // The new server is created through the admin service of the server JMC runs in, then
      // re-read by name.
      getJRunAdminService().addServer(serverName, serverDir);
      return getLocalServer(serverName);
   }
   
   /**
    * Removes the specified local Server.
    * @param serverName Name of Server.
    * @param removeDirectory True if directory should also be removed.
    */
   public void removeLocalServer(String serverName, boolean removeDirectory)
      throws Exception {
         
      // make sure server exists
      solberel.server.metadata.ServerMetaData server =
         ServerManagement.refreshServersMetaData().getServer(serverName);
      if (server == null)
         throw new IllegalArgumentException(RB.getString(this, "JMCConfiguration.NoSuchServer", serverName));

      // Cluster cleanup runs only after deleteServer returns without throwing.
      getJRunAdminService().deleteServer(serverName, removeDirectory);

      // remove server from any clusters
      Cluster cluster = getServerCluster(serverName);
      if (cluster != null)
         cluster.removeServer(serverName);
   }
   
   // ----------------------------------------------------------------------------------
   
   /**
    * Returns a list of server names for the specified host.
    */
   public List getServersOnHost(String host)
      throws IOException, MetaDataException {
      
      // look for local servers
      if (host.equals("localhost") || host.equals("127.0.0.1")) {
         return getLocalServers();
      }
      else {
         // Any failure resolving this machine's addresses is ignored and the host is then matched
         // against remote servers.
         try {
            // local server?
            String hostName = InetAddress.getLocalHost().getHostName();
            InetAddress[] ips = InetAddress.getAllByName(hostName);
            for (int i=0; i<ips.length; i++)
               if (host.equals(ips[i].getHostAddress()))
                  return getLocalServers();
         }
         catch (Exception exc) {}
      }

      // look for remote servers
      List names = new ArrayList();
      refreshMetaData();
      List remoteServers = metadata.getRemoteServers();
      if (remoteServers != null) {
         Iterator iter = remoteServers.iterator();
         while (iter.hasNext()) {
            RemoteServerMetaData server = (RemoteServerMetaData)iter.next();
            // Matching is exact string equality, so a host name and its IP address are treated as
            // different hosts.
            if (server.getHost().equals(host))
               names.add(server.getName());
         }
      }
      return names;
   }
   
   /**
    * Returns a list of all of the hosts on which there are local or remote servers.
    */
   public List getHosts() throws IOException, MetaDataException {
      // get list of remote hosts
      Set hosts = new HashSet();
      refreshMetaData();
      List remoteServers = metadata.getRemoteServers();
      if (remoteServers != null) {
         Iterator iter = remoteServers.iterator();
         while (iter.hasNext()) {
            RemoteServerMetaData server = (RemoteServerMetaData)iter.next();
            hosts.add(server.getHost());
         }
      }

      // sort list hosts, adding 'localhost' at the beginning
      List hostList = new ArrayList(hosts);
      Collections.sort(hostList);
      // localhost is inserted after sorting so it is always first, even if a remote entry also
      // names localhost.
      hostList.add(0, "localhost");
      return hostList;
   }
   
   /**
    * Fetches the JRunAdminService object on the specified host.
    */
   public Service getAdminServiceOnHost(String host) throws Exception {
      Service adminService = null;

      // local server?
      if (host.equals("localhost") || host.equals("127.0.0.1")) {
         // Local requests use the admin service of the server JMC runs in.
         adminService = getAdminService();
      }
      else {
         // remote server
         List serverNames = getServersOnHost(host);
         Iterator iter = serverNames.iterator();
         // Servers on the host are tried in order until one returns an admin service; failures are
         // swallowed, so null means none answered.
         while (iter.hasNext() && adminService == null) {
            Server server = getServer((String)iter.next());
            try {
               adminService = server.getAdminService();
            }
            catch (Exception exc) {}
         }
      }
      return adminService;
   }
   
   /**
    * Fetches the JRunAdminService object for the specified host.
    */
   public JRunAdminServiceMBean getJRunAdminServiceOnHost(String host) throws Exception {
      JRunAdminServiceMBean adminService = null;

      // local server?
      if (host.equals("localhost") || host.equals("127.0.0.1")) {
         adminService = getJRunAdminService();
      }
      else {
         // remote server
         List serverNames = getServersOnHost(host);
         Iterator iter = serverNames.iterator();
         // Same first-success search as getAdminServiceOnHost, but returning the raw MBean
         // interface.
         while (iter.hasNext() && adminService == null) {
            Server server = getServer((String)iter.next());
            try {
               adminService = server.getJRunAdminService();
            }
            catch (Exception exc) {}
         }
      }
      return adminService;
   }

   // ----------------------------------------------------------------------------------
   
   /**
    * Returns the Server object that JMC is running in.
    */
   public Server getServer() throws IOException, MetaDataException {
      return getServer(JRun.getServerName());
   }

   /**
    * Returns the JRunAdminService MBean for the local server, wrapped in a Service object.
    */
   public Service getAdminService() throws Exception {
      return getServer().getService("JRunAdminService");
   }
   
   /**
    * Returns the JRunAdminService MBean for the local server.
    */
   public JRunAdminServiceMBean getJRunAdminService() throws Exception {
      return getServer().getJRunAdminService();
   }
   
   // ----------------------------------------------------------------------------------
   
   /**
    * Sets the default login credentials for connecting to servers.
    */
   public void setDefaultCredentials(String username, String password) {
      defaultCredentials = new Credentials(username, password);
   }
   
   /**
    * Returns the login credentials required to connect to the specified server.
    */
   public Credentials getCredentials(String serverName)
      throws IOException, MetaDataException {
         
      // Throws NoSuchServerException if the name is unknown; a server without its own credentials
      // falls back to the session-wide login.
      Credentials creds = getServer(serverName).getCredentials();
      if (creds == null)
         return defaultCredentials;
      else
         return creds;
   }
   
   // ----------------------------------------------------------------------------------
   
   /**
    * Refreshes the meta data for this JMCConfiguration object if the properties
    * file has been changed.
    */
   private void refreshMetaData() throws MetaDataException {
      File propFile = new File(JRun.getRootLibDirectory(), JMC_PROPERTIES_FILE);
      
      // lastModified is 0 when the file is missing, so after the first load a missing file never
      // triggers a reload.
      long timestamp = propFile.lastModified();
      // Reload only when the file is newer than the last import; a file replaced with an older
      // timestamp is ignored.
      if (metadata == null || metadataTimestamp < timestamp) {
         metadata = new JmcSettingsMetaData(propFile);
         metadataTimestamp = timestamp;
      }
   }
   
   /**
    * Returns a Server object, fetching it from the cache if it already exists.
    */
   private synchronized Server fetchServerObject(solberel.server.metadata.ServerMetaData metadata) {
      // Cache lookup uses the metadata object as key; a reloaded metadata instance yields a new
      // Server and the old entry stays in the map.
      Server server = (Server)serverObjCache.get(metadata);
      if (server == null) {
         server = new Server(this, metadata);
         serverObjCache.put(metadata, server);
      }
      return server;
   }
   
   /**
    * Returns a Server object, fetching it from the cache if it already exists.
    */
   private synchronized Server fetchServerObject(RemoteServerMetaData metadata) {
      // Same caching rule as the local overload, sharing one map for local and remote servers.
      Server server = (Server)serverObjCache.get(metadata);
      if (server == null) {
         server = new Server(this, metadata);
         serverObjCache.put(metadata, server);
      }
      return server;
   }
}
