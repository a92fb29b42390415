package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;
import solberel.kernel.agents.JRunAdminServiceMBean;

/**
 * Lists server names on a host, optionally excluding the named server, keeping only servers with a
 * reachable admin service, and cutting the list to one entry.
 */
public class GetServersOnHostTag extends TagSupport {

    private String host;
    private String server;
    private boolean active = false;
    private boolean oneOnly = false;

    /**
     * Set the name of the variable under which the list of selected values for
     * this server will be referenced.
     */
    public void setId(String id) {
        super.setId(id);
    }

    /**
     * Set the name of the host.
     */
    public void setHost(String name) {
        host = name;
    }

    /**
     * Set the name of the server.
     */
    public void setServer(String name) {
        server = name;
    }

    /**
     * Set whether or not to qualify each server with an active check.
     */
    public void setActive(boolean state) {
        active = state;
    }

    /**
     * Set whether only one server should be returned.
     */
    public void setOneOnly(boolean state) {
        oneOnly = state;
    }

    /**
     * Retrieve the names of the servers on the host and expose them
     * under the <code>id</code> name.
     */
    public int doStartTag() throws JspException {
        if (id != null) {
            pageContext.removeAttribute(id);
        }
        try {
            final JMCConfiguration jmcConfig =
                JMCConfiguration.getConfiguration(pageContext.getSession());
            Server hostServer = null;
            // A server name overrides the host attribute, because the host is taken from that
            // server.
            if(server != null) {
                hostServer = jmcConfig.getServer(this.server);
                host = hostServer.getHost();
            }
            List serversOnHost = jmcConfig.getServersOnHost(host);
            if (server != null) {
                // The named server itself is never in the result; only its neighbours on the host
                // are listed.
                serversOnHost.remove(this.server);
            }
            if (!serversOnHost.isEmpty() && active) {
                // The filter works on a copy, so iterator removals never touch the list from
                // getServersOnHost.
                serversOnHost = new ArrayList(serversOnHost);
                for (Iterator it = serversOnHost.iterator(); it.hasNext(); ) {
                    Server server = jmcConfig.getServer((String) it.next());
                    // active means that we have an active admin server
                    JRunAdminServiceMBean adminService = null;
                    // A lookup failure counts as inactive, so that server is dropped rather than
                    // failing the tag.
                    try {
                        adminService = server.getJRunAdminService();
                    } catch (Exception e) {
                        // if we can't find it we'll remove it from the list.
                    }
                    if (adminService == null) {
                        it.remove();
                    }
                    else {
                        // With oneOnly the scan stops at the first active server; the servers
                        // after it stay unchecked and are cut off below.
                        if (oneOnly) {
                            break;
                        }
                    }
                }
            }

            // This trim also applies when active is false, giving the first name in host order; an
            // empty list stays empty.
            if (oneOnly && !serversOnHost.isEmpty()) {
                String oneServerName = (String) serversOnHost.get(0);
                serversOnHost = new ArrayList();
                serversOnHost.add(oneServerName);
            }

            pageContext.setAttribute(id, serversOnHost);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspException(ex);
        }
        return SKIP_BODY;
    }

    public void release() {
        super.release();
        host = null;
        server = null;
        active = false;
        oneOnly = false;
    }

}
