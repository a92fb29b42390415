package solberel.jmc.management.tags;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.ObjectName;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TryCatchFinally;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.MBean;
import solberel.jmc.management.Server;
import solberel.jmc.management.Service;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;

/**
 * A tag that calls a method on an MBean or server.
 */
public class InvokeTag extends ParameterizedObjectSpecifyingTag
    implements TryCatchFinally
{
    /**
     * The parameter handling and doFinally reset assume this is a body tag, which does its work in
     * doEndTag after the nested parameters are collected.
     */
    private String method;
    private String errorId;
    private String host;
    private String type;
    private boolean useAdminServer;

    public InvokeTag() {}


    /**
     * Set the ID by which the return value of the method call will
     * be referenced.
     */
    public void setId(String id) {
          super.setId(id);
    }

    /**
     * Set the method to be invoked.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Set the ID used to reference any thrown exception.
     */
    public void setErrorId(String id) {
        errorId = id;
    }

    /**
     * Set the name of a remote host to invoke against.  If specified, this
     * makes it so that the <code>service</code> attribute refers to a JRun
     * service type: <code>event-gateway</code> for example.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Set the assumed type of the return value.  If no type is set, the
     * return value is converted to a String; otherwise it is not converted.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * If true, invoke the operation on another JRun Admin Server on the same
     * host as the associated server.
     */
    public void setUseAdminServer(boolean useAdminServer) {
        this.useAdminServer = useAdminServer;
    }

    /**
     * Call the method.
     */
    public int doEndTag() throws JspException {
        /*
        * remove the 'id'd objects (if specified) so that we don't wrongly 
        * set/cause CONFLICT scope error
        */
        if (id != null) {
            pageContext.removeAttribute(id);
        }
        if (errorId != null){
            pageContext.removeAttribute(errorId);
        }
        
        try {
            Object[] params = null;
            String[] signature = null;
            // params and signature line up by index: parameter i gives params[i] and its type name
            // signature[i]. With no parameters both stay null.
            if (parameters != null) {
                params = new Object[parameters.size()];
                signature = new String[parameters.size()];
                for (int i = 0; i < parameters.size(); i++) {
                    params[i] = ((Parameter)parameters.get(i)).getValue();
                    signature[i] = ((Parameter)parameters.get(i)).getType();
                }
            }

            Object value;
            // With a host set, the service attribute names a JRun service type on that host's
            // admin service, not an associated object.
            if (host != null) {
                JRunAdminServiceMBean adminService =
                    JMCConfiguration.getConfiguration(pageContext.getSession())
                    .getJRunAdminServiceOnHost(host);
                if (adminService == null) {
                    throw new JspException(RB.getString(this,
                                                        "InvokeTag.NoAdminServiceOnHost",
                                                        host));
                }

                ObjectContext context = getObjectContext();
                // With no service, the method is called by reflection directly on the admin
                // service interface.
                if (context.service == null) {
                    value = invokeUsing(adminService, method, params, signature);
                } else {                   
                    // The service name is put into the ObjectName between quotes with no escaping;
                    // for example, "event-gateway" becomes DefaultDomain:service="event-gateway".
                    value = adminService.invoke(new ObjectName("DefaultDomain:service=\"" +
                                                               context.service + '"'),
                                                method, params, signature);
                }
            } else {
                Object serverObj = getAssociatedServerObject();
                if (serverObj instanceof Server) {
                    Server server = ((Server)serverObj);
                    // useAdminServer runs the call on a different admin server on the same host,
                    // never on the associated server's own service.
                    if (useAdminServer) {
                        // find another admin server on the same host
                        JRunAdminServiceMBean adminService =
                            server.getOtherJRunAdminServiceOnHost();
                        if (adminService == null) {
                            throw new JspException(RB.getString(this,
                                                                "InvokeTag.NoAdminServer",
                                                                server.getName()));
                        }
                        value = invokeUsing(adminService, method, params, signature);
                    } else {
                        value = server.getService().invoke(method, params,
                                                           signature);
                    }
                } else if (serverObj instanceof MBean) {
                    value = ((MBean)serverObj).invoke(method, params, signature);
                } else if (serverObj instanceof Service) {
                    value = ((Service)serverObj).invoke(method, params, signature);
                } else {
                    throw new IllegalArgumentException(RB.getString(this,
                                                                    "InvokeTag.InvalidObjectType"));
                }
            }
            // A null return value or an unset id stores nothing; the earlier removal leaves the id
            // unset.
            if (id != null && value != null) {
                // Without a type, the result is stored as its toString text.
                if (type == null) {
                    value = value.toString();
                }
                pageContext.setAttribute(id, value);
            }
        } catch (Throwable t) {
            if (errorId == null){
                t.printStackTrace();
                throw new JspException(t);
            }
            pageContext.setAttribute(errorId,t);
        }
        // The parent's doEndTag runs only when no exception escaped, including when errors were
        // stored under errorId.
        return super.doEndTag();
    }

    /**
     * Cleans up the state associated with this specific tag instance.
     */
    protected void clearServiceState() {
        method = null;
        errorId = null;
        host = null;
        type = null;
        useAdminServer = false;
        clearParameters();
    }

    public void doCatch(Throwable throwable) throws Throwable {

        // rethrow JspException, we want the other wrapper to actually
        // cause the page error
        if (throwable instanceof JspException) {
            throw throwable;
        }

        if (errorId == null){
            throwable.printStackTrace();
            throw new JspException(throwable);
        }
        pageContext.setAttribute(errorId,throwable);
    }

    /**
     * Runs even after exceptions, so a pooled instance never carries this use's parameters into
     * the next use.
     */
    public void doFinally() {
        clearServiceState();
    }

    // Method lookup utility methods

    private static Object invokeUsing(JRunAdminServiceMBean adminService,
                                      String method, Object[] params,
                                      String[] signature) throws Throwable {
        Class[] sigClasses = null;
        if (signature != null) {
            sigClasses = new Class[signature.length];
            for (int i = 0; i < signature.length; i++) {
                sigClasses[i] = Class.forName(signature[i]);
            }
        }
        Method adminMethod =
            JRunAdminServiceMBean.class.getMethod(method, sigClasses);
        try {
            return adminMethod.invoke(adminService, params);
        } catch (InvocationTargetException ex) {
            // Unwraps the reflective wrapper so callers and errorId see the admin service's own
            // exception.
            throw ex.getTargetException();
        }
    }

    public void release() {
        clearServiceState();
        super.release();
    }

}
