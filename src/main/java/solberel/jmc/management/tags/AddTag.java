/*
 * Custom tag that creates whatever its object context names, using the parameters collected from
 * nested tags. Exactly one branch runs, checked in this order: data source, service, cluster,
 * server. The parameters are cleared after every attempt. Failures either go to the page attribute
 * named by errorId or are thrown as a JspException. A context that matches no branch, or a server
 * branch without a usable port, ends in UnsupportedOperationException.
 */
package solberel.jmc.management.tags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;
import javax.servlet.jsp.JspException;

import solberel.jmc.management.Cluster;
import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;

public class AddTag extends ParameterizedObjectSpecifyingTag
{
	private String parentService;
	private String classname;
	private String errorId;

	public void setParentService(String parentService)
	{
		this.parentService = parentService;
	}

	public void setClassname(String classname)
	{
		this.classname = classname;
	}

	public void setErrorId(String id)
	{
		this.errorId = id;
	}

	/**
	 * The work happens at the end tag, so the nested parameter tags have already added their
	 * values by the time the creation runs.
	 */
	public int doEndTag() throws JspException
	{
		// Remove past error IDs
		if (this.errorId != null)
		{
			this.pageContext.removeAttribute(this.errorId);
		}

		try
		{
			// The created object is not used. Only success or failure matters here.
			createAssociatedServerObject(this.parameters);
			return EVAL_PAGE;
		}
		catch (Exception ex)
		{
			if (this.errorId == null)
			{
				ex.printStackTrace();
				throw new JspException(ex);
			}
			else
			{
				this.pageContext.setAttribute(this.errorId, ex);
			}
		}
		finally
		{
			// Clear the parameters
			clearParameters();
		}

		// Reached only when the failure was stored under errorId. The finally block has still
		// cleared the parameters, so the next use of this tag starts empty.
		return EVAL_PAGE;
	}

	public void release()
	{
		super.release();
		this.errorId = null;
		this.classname = null;
		this.parentService = null;
	}

	/**
	 * The checks run in order: data source first, then service, cluster and server. A context that
	 * names both a data source and a server therefore creates the data source on that server
	 * instead of registering a server.
	 */
	private Object createAssociatedServerObject(List parameters) throws Exception
	{
		ObjectContext context = getObjectContext();
		JMCConfiguration jmcConfig = JMCConfiguration.getConfiguration(this.pageContext.getSession());

		// Create a data source
		if (context.dataSource != null)
		{
			Server server = jmcConfig.getServer();
			if (context.server != null)
			{
				server = jmcConfig.getServer(context.server);
			}

			JRunAdminServiceMBean adminService = server.getJRunAdminService();
			// Refuses to overwrite an existing data source. For a data source named "orders", this
			// checks for "DefaultDomain:service=JRunDataSource-orders".
			if (adminService.isRegistered(new ObjectName("DefaultDomain:service=JRunDataSource-" + context.dataSource)))
			{
				throw new IllegalArgumentException(RB.getString(this, "AddTag.DataSourceAlreadyExists", context.dataSource));
			}

			// Create the data source properties
			Properties props = new Properties();
			// "dbname" is put first, so a parameter also named "dbname" replaces it.
			props.put("dbname", context.dataSource);
			for (Iterator it = parameters.iterator(); it.hasNext();)
			{
				Parameter param = (Parameter)it.next();
				// Each value is stored as its string form, because Properties holds strings.
				props.put(param.getName(), param.getValue().toString());
			}

			server.getService("ResourceDeployer").invoke("createDataSource", new Object[] { props }, new String[] { "java.util.Properties" });
			return server.getService("JRunDataSource-" + context.dataSource);
		}
		// Create a service
		else if (context.service != null)
		{	// A service is to be created

			Server server = jmcConfig.getServer();
			if (context.server != null)
			{
				server = jmcConfig.getServer(context.server);
			}

			JRunAdminServiceMBean adminService = server.getJRunAdminService();
			// This uses the parent service as the JMX domain. A parent "DefaultDomain" and a
			// service "Mail" give "DefaultDomain:service=Mail".
			ObjectName objectName = new ObjectName(this.parentService, "service", context.service);
			if (adminService.isRegistered(objectName))
			{
				throw new IllegalArgumentException(RB.getString(this, "AddTag.ServiceAlreadyExists", context.service));
			}

			HashMap attrs = new HashMap();
			// Unlike the data source branch, this branch accepts a null parameter list and creates
			// the service with no attributes.
			if (parameters != null) {
				for (Iterator it = parameters.iterator(); it.hasNext();)
				{
					Parameter parameter = (Parameter)it.next();
					attrs.put(parameter.getName(), parameter.getValue());
				}
			}

			adminService.createService(this.parentService, this.classname, context.service, attrs);
			return server.getService(objectName);
		}
		// Create a cluster
		else if (context.cluster != null)
		{
			// If a server is named, that server joins an existing cluster, and this branch returns
			// null.
			if (context.server != null)
			{
				Cluster cluster = jmcConfig.getCluster(context.cluster);
				cluster.addServer(context.server);
			}
			else
			{	// multiple nodes in cluster
				List servers = new ArrayList();
				if (parameters != null)
				{
					for (int i = 0; i < parameters.size(); i++)
					{
						// Only the parameter values are read, as server names. The parameter names
						// are ignored, and a value that is not a String fails the cast.
						String serverName = (String)((Parameter)parameters.get(i)).getValue();
						servers.add(serverName);
					}
				}

				return jmcConfig.registerCluster(context.cluster, servers);
			}

			return null;
		}
		// Create a server
		else if (context.server != null)
		{
			String serverName = null;
			String host = null;
			Integer port = null;
			String serverDir = null;
			boolean initializeFiles = false;

			// Names are matched exactly and are case-sensitive. An unknown name is skipped, and a
			// repeated name keeps its last value.
			for (Iterator it = parameters.iterator(); it.hasNext();)
			{
				Parameter param = (Parameter)it.next();
				if (param.getName().equals("servername"))
				{
					serverName = (String)param.getValue();
				}
				if (param.getName().equals("host"))
				{
					host = (String)param.getValue();
				}
				if (param.getName().equals("port"))
				{
					try
					{
						// A non-numeric port is rethrown with a localized message that names the
						// "port" parameter.
						port = new Integer((String)param.getValue());
					}
					catch (NumberFormatException ex)
					{
						throw new NumberFormatException(RB.getString(this, "AddTag.MustBeInteger", "port"));
					}
				}
				if (param.getName().equals("serverdir"))
				{
					serverDir = (String)param.getValue();
				}
				if (param.getName().equals("initializefiles"))
				{
					// Only "true", in any case, turns file initialization on. Any other value, or
					// no value, leaves it off.
					initializeFiles = Boolean.valueOf((String)param.getValue()).booleanValue();
				}
			}

			// The context's server name is the fallback when no "servername" parameter is given.
			if (serverName == null)
			{
				serverName = context.server;
			}

			// Host is required, and exactly one of port and serverdir must be given. Both missing
			// or both present is rejected before any remote call.
			if (host == null)
			{
				throw new IllegalArgumentException(RB.getString(this, "AddTag.MissingParam", "host"));
			}
			else if ((port == null) && (serverDir == null))
			{
				throw new IllegalArgumentException(RB.getString(this, "AddTag.MissingParam2", "port", "serverdir"));
			}
			else if ((port != null) && (serverDir != null))
			{
				throw new IllegalArgumentException(RB.getString(this, "AddTag.ParamConflict", "port", "serverdir"));
			}

			// A server directory means the server is registered on the host through that host's
			// admin service, not added as a remote address alone.
			if (serverDir != null)
			{	// A server is being added (not configured remotely)

				JRunAdminServiceMBean adminService = jmcConfig.getJRunAdminServiceOnHost(host);

				if (adminService == null)
				{
					throw new JspException(RB.getString(this, "AddTag.NoAdminServiceOnHost", host));
				}

				// With initializefiles the server is created from the template archive. Without it
				// an existing directory is registered as it stands.
				if (initializeFiles)
				{
					adminService.createServer(serverName, serverDir, "{jrun.home}/servers/template.zip");
				}
				else
				{
					adminService.addServer(serverName, serverDir);
				}

				if (host.equals("localhost"))
				{
					return jmcConfig.getLocalServer(serverName);
				}
				else
				{	// Determine the port on which the server is listening

					// The port is taken from the text after the last colon of the offline JNDI
					// URL. "myhost:2908" gives 2908. A URL with no number after its last colon
					// throws NumberFormatException.
					String jndiURL = adminService.getOfflineJNDIProperty(serverName, "java.naming.provider.url");
					int index = jndiURL.lastIndexOf(":");
					port = new Integer(jndiURL.substring(index + 1));

					return jmcConfig.registerRemoteServer(context.server, serverName, host, port);
				}
			}
			else if (port != null)
			{
				// Registers a remote server by address alone, without touching the host's files.
				return jmcConfig.registerRemoteServer(context.server, serverName, host, port);
			}
		}

		// Anything else is not supported
		throw new UnsupportedOperationException(RB.getString(this, "AddTag.CreationNotSupported"));
	}
}
