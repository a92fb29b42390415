package solberel.jmc.management;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingSecurityException;

import solberel.jmc.metadata.RemoteServerMetaData;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.server.metadata.ServerMetaData;

/**
 * A server JMC manages: a local server of this installation, or a server registered on a remote
 * host.
 */
public class Server {

   private JMCConfiguration configuration;

   /**
    * Meta data of a local server; null for a remote server.
    */
   private ServerMetaData localMetaData;

   /**
    * Registration of a remote server; null for a local server.
    */
   private RemoteServerMetaData remoteMetaData;

   /**
    * Login information for connecting to this server; null to use the default credentials.
    */
   private Credentials credentials;

   public Server(JMCConfiguration configuration, ServerMetaData metadata) {
      this.configuration = configuration;
      this.localMetaData = metadata;
   }

   public Server(JMCConfiguration configuration, RemoteServerMetaData metadata) {
      this.configuration = configuration;
      this.remoteMetaData = metadata;
   }

   /**
    * Returns the name under which this server is registered.
    */
   public String getName() {
      // A remote registration's name can differ from the server's name on its host; getServerName
      // returns the latter.
      return isLocal() ? localMetaData.getName() : remoteMetaData.getName();
   }

   /**
    * Returns the name of this server on its host.
    */
   public String getServerName() {
      return isLocal() ? localMetaData.getName() : remoteMetaData.getServerName();
   }

   public String getHost() {
      return isLocal() ? "localhost" : remoteMetaData.getHost();
   }

   /**
    * Each constructor sets exactly one of the two meta data fields, so this test decides which one
    * is non-null.
    */
   public boolean isLocal() {
      return localMetaData != null;
   }

   public Credentials getCredentials() {
      return credentials;
   }

   public void setCredentials(Credentials credentials) {
      this.credentials = credentials;
   }

   // ----------------------------------------------------------------------------------

   /**
    * Looks up the JRunAdminService of this server with its JNDI properties and the login
    * credentials for it, where both a user name and a password are set.
    */
   public JRunAdminServiceMBean getJRunAdminService() throws Exception {
      Properties props = getJNDIProperties();
      // Credentials come from the configuration under this server's name, not from the credentials
      // field.
      Credentials creds = configuration.getCredentials(getName());
      // The principal and credentials go in only when both parts are present; otherwise the lookup
      // runs without a login.
      if (creds != null && creds.getUsername() != null && creds.getPassword() != null) {
         props.put(Context.SECURITY_PRINCIPAL, creds.getUsername());
         props.put(Context.SECURITY_CREDENTIALS, creds.getPassword());
      }
      return (JRunAdminServiceMBean)new InitialContext(props).lookup("JRunAdminService");
   }

   /**
    * Returns true if the admin service of this server answers, even if it refuses the login.
    */
   public boolean isRunning() {
      // A NamingSecurityException means the admin service answered but refused the login, so the
      // server still counts as running.
      try {
         getJRunAdminService();
         return true;
      }
      catch (NamingSecurityException exc) {
         return true;
      }
      catch (Exception exc) {
         return false;
      }
   }

   /**
    * Returns the JRunAdminService of an admin server on this server's host, or null if none
    * answers.
    */
   public JRunAdminServiceMBean getJRunAdminServiceOnHost() throws Exception {
      return configuration.getJRunAdminServiceOnHost(getHost());
   }

   /**
    * Returns the JRunAdminService of another server on this server's host, or null if none
    * answers.
    */
   public JRunAdminServiceMBean getOtherJRunAdminServiceOnHost() throws Exception {
      // This server is skipped by name. The first other server whose admin service answers wins,
      // and failures of the others are swallowed.
      Iterator iter = configuration.getServersOnHost(getHost()).iterator();
      while (iter.hasNext()) {
         String name = (String)iter.next();
         if (!name.equals(getName())) {
            try {
               return configuration.getServer(name).getJRunAdminService();
            }
            catch (Exception exc) {}
         }
      }
      return null;
   }

   /**
    * Checks that this server can be administered: a local server needs its JNDI properties, and a
    * remote server an admin service on its host that accepts the login.
    */
   public void validateAdministrationConnection() throws Exception {
      // A local server only needs readable JNDI properties; a missing or empty file throws
      // NoJNDIPropertiesException.
      if (isLocal()) {
         getJNDIProperties();
         return;
      }
      // Every server on the host is tried, this one included. The last login refusal is kept, so a
      // host that answers but refuses reports ServerSecurityException, not
      // MachineConnectionFailedException.
      NamingSecurityException refusal = null;
      Iterator iter = configuration.getServersOnHost(getHost()).iterator();
      while (iter.hasNext()) {
         try {
            configuration.getServer((String)iter.next()).getJRunAdminService();
            return;
         }
         catch (NamingSecurityException exc) {
            refusal = exc;
         }
         catch (Exception exc) {}
      }
      if (refusal != null)
         throw new ServerSecurityException(getName(), refusal);
      throw new MachineConnectionFailedException(getHost());
   }

   /**
    * Sets the port of a remote server's registration to the port of its JNDI provider URL, when
    * they differ.
    */
   public void autocorrectJNDIPort() throws Exception {
      if (isLocal())
         return;
      JRunAdminServiceMBean adminService = getJRunAdminServiceOnHost();
      if (adminService == null)
         return;
      String url = adminService.getOfflineJNDIProperty(getServerName(), Context.PROVIDER_URL);
      if (url == null)
         return;
      // The port is the text after the last colon, e.g. "localhost:2908" gives 2908. A tail that
      // is not a number throws NumberFormatException.
      int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
      // The registration is rewritten only when the port changed.
      if (port != remoteMetaData.getPort()) {
         remoteMetaData.setPort(port);
         remoteMetaData.exportDocument();
      }
   }

   // ----------------------------------------------------------------------------------

   public Service getService(String name) throws Exception {
      // E.g. "DeployerService" gives "DefaultDomain:service=DeployerService".
      return getService(new ObjectName("DefaultDomain:service=" + name));
   }

   public Service getService(ObjectName name) throws Exception {
      return new Service(this, name);
   }

   /**
    * Returns the JRunServer service of this server.
    */
   public Service getService() throws Exception {
      return getService("JRunServer");
   }

   public Service getAdminService() throws Exception {
      return getService("JRunAdminService");
   }

   public Service getDeployerService() throws Exception {
      return getService("DeployerService");
   }

   public MBean getMBean(String objectName) throws Exception {
      return new MBean(this, new ObjectName(objectName));
   }

   /**
    * Returns the ObjectInstances of the MBeans matching the name; all of them for null.
    */
   public Set queryMBeans(ObjectName name) throws Exception {
      return getJRunAdminService().queryMBeans(name, null);
   }

   public Set queryMBeansByDomain(String domain) throws Exception {
      // E.g. "JRun" gives the pattern "JRun:*", which matches every MBean in that domain.
      return queryMBeans(new ObjectName(domain + ":*"));
   }

   // ----------------------------------------------------------------------------------

   public String getOfflineJNDIProperty(String name) throws Exception {
      // The offline methods need an admin service answering on the host, and they address this
      // server by its name on that host.
      return getJRunAdminServiceOnHost().getOfflineJNDIProperty(getServerName(), name);
   }

   public void setOfflineJNDIProperty(String name, String value) throws Exception {
      getJRunAdminServiceOnHost().setOfflineJNDIProperty(getServerName(), name, value);
   }

   public String getOfflineServiceProperty(String service, String name) throws Exception {
      return getJRunAdminServiceOnHost().getOfflineServiceProperty(getServerName(), service, name);
   }

   public void setOfflineServiceProperty(String service, String name, String value) throws Exception {
      getJRunAdminServiceOnHost().setOfflineServiceProperty(getServerName(), service, name, value);
   }

   public List getOfflineServicePropertyValues(String service, String name) throws Exception {
      return getJRunAdminServiceOnHost().getOfflineServicePropertyValues(getServerName(), service, name);
   }

   public void addOfflineServicePropertyValue(String service, String name, String value) throws Exception {
      getJRunAdminServiceOnHost().addOfflineServicePropertyValue(getServerName(), service, name, value);
   }

   public void removeAllOfflineServicePropertyValues(String service, String name) throws Exception {
      getJRunAdminServiceOnHost().removeAllOfflineServicePropertyValues(getServerName(), service, name);
   }

   // ----------------------------------------------------------------------------------

   /**
    * Returns the JNDI properties for connecting to this server: a local server's
    * SERVER-INF/jndi.properties, or for a remote server those of the server JMC runs in with the
    * registration's host and port.
    */
   private Properties getJNDIProperties() throws Exception {
      if (!isLocal()) {
         Properties props = configuration.getServer().getJNDIProperties();
         props.put(Context.PROVIDER_URL, remoteMetaData.getHost() + ":" + remoteMetaData.getPort());
         return props;
      }
      Properties props = new Properties();
      File file = new File(localMetaData.getDirectory(), "SERVER-INF/jndi.properties");
      // A missing file leaves props empty and ends in the same exception as an empty file.
      if (file.exists()) {
         InputStream in = new FileInputStream(file);
         try {
            props.load(in);
         }
         finally {
            // The stream is closed even when load throws.
            in.close();
         }
      }
      if (props.isEmpty())
         throw new NoJNDIPropertiesException(getName());
      return props;
   }
}
