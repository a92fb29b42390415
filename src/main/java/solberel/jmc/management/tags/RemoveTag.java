/*
 * Removes whatever the tag's context resolves to, branching on its runtime class. A server is
 * removed locally or unregistered. A cluster is unregistered or loses one member. A data source is
 * removed through its server's ResourceDeployer service. Errors are stored under errorId or
 * rethrown as JspException.
 */
package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;

import solberel.jmc.management.Cluster;
import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;
import solberel.jmc.management.Service;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;

/**
 * Remove a server, a cluster, a server from a cluster, or a data source.
 */
public class RemoveTag extends ObjectSpecifyingTag {

  private String errorId;
  private boolean removeDirectory;
  private boolean removeRemoteServer;

  /** Error message id. */
  public void setErrorId(String id) {
    this.errorId = id;
  }

  /** Remove remote server (default is false). */
  public void setRemoveRemoteServer(boolean state) {
    this.removeRemoteServer = state;
  }

  /** Remove server directory (default is false). */
  public void setRemoveDirectory(boolean state) {
    this.removeDirectory = state;
  }

  /**
   * doStartTag implementation
   */
  public int doStartTag() throws JspException {
    if (errorId != null) {
      pageContext.removeAttribute(errorId);
    }
    try {
      ObjectContext context = getObjectContext();
      Object serverObj = getAssociatedServerObject();
      JMCConfiguration jmcConfig = JMCConfiguration.getConfiguration(pageContext.getSession());
      if (serverObj instanceof Server) {
        Server server = (Server) serverObj;
        String name = server.getName();
        // A local server is removed by the configuration, with removeDirectory deciding whether
        // its directory goes too. A remote server is always unregistered and is deleted on its
        // host only when removeRemoteServer is set.
        if (server.isLocal()) {
          jmcConfig.removeLocalServer(name, removeDirectory);
        } else {
          if (removeRemoteServer) {
            JRunAdminServiceMBean adminService = server.getOtherJRunAdminServiceOnHost();
            // Deleting needs another admin service on that host; without one, the exception ends
            // the tag before unregistering, so the server stays registered.
            if (adminService == null)
              throw new IllegalStateException(RB.getString(this, "RemoveTag.NoAdminServerAvailable"));
            adminService.deleteServer(server.getServerName(), removeDirectory);
          }
          jmcConfig.unregisterRemoteServer(name);
        }
      } else if (serverObj instanceof Cluster) {
        // A cluster context resolves to the Cluster even when a server is also named; the server
        // attribute then selects the member to drop instead of the whole cluster.
        if (context.server == null) {
          Cluster cluster = (Cluster) serverObj;
          String name = cluster.getName();
          jmcConfig.unregisterCluster(name);
        } else {
          Cluster cluster = (Cluster) serverObj;
          cluster.removeServer(context.server);
        }
      } else if (serverObj instanceof Service && context.dataSource != null) {
        Service service = (Service) serverObj;
        Server server = service.getServer();
        // The resolved service was looked up with the JRunDataSource- prefix, while
        // removeDataSource receives the bare name from the context.
        server.getService("ResourceDeployer").invoke("removeDataSource", context.dataSource);
      } else {
        throw new IllegalArgumentException(RB.getString(this, "RemoveTag.InvalidObjectType"));
      }
    } catch (Exception ex) {
      if (errorId == null) {
        ex.printStackTrace();
        throw new JspException(ex);
      } else {
        pageContext.setAttribute(errorId, ex);
      }
    }
    return SKIP_BODY;

  }

}
