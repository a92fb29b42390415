package solberel.jmc.management;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingSecurityException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import solberel.util.GeneralizedURLDecoder;
import solberel.util.GeneralizedURLEncoder;
import solberel.util.StringUtils;

/**
 * Forwards a request whose path begins with a server name to a content page, choosing a status
 * page instead when that server cannot be reached, does not exist or needs a login. The chosen
 * page always gets a server query parameter.
 */
public class ServerCheckerServlet extends HttpServlet
{
	private String defaultContentPage;
	private String offlineServerPage;
	private String nonexistentServerDirPage;
	private String nonexistentServerPage;
	private String uncontactableServerPage;
	private String serverAuthenticationPage;
	private String hostAuthenticationPage;
	private List offlineAdministrationPages;

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		this.defaultContentPage = config.getInitParameter("defaultContentPage");
		this.offlineServerPage = config.getInitParameter("offlineServerPage");
		this.nonexistentServerDirPage = config.getInitParameter("nonexistentServerDirPage");
		this.nonexistentServerPage = config.getInitParameter("nonexistentServerPage");
		this.uncontactableServerPage = config.getInitParameter("uncontactableServerPage");
		this.serverAuthenticationPage = config.getInitParameter("serverAuthenticationPage");
		this.hostAuthenticationPage = config.getInitParameter("hostAuthenticationPage");

		this.offlineAdministrationPages = new ArrayList();

		// Every init parameter whose name begins with offlineAdministrationPage adds one page that
		// can be shown without the server running. Numbered suffixes allow any count.
		Enumeration en = getInitParameterNames();
		while (en.hasMoreElements())
		{
			String name = (String)en.nextElement();
			if (name.startsWith("offlineAdministrationPage"))
			{
				this.offlineAdministrationPages.add(config.getInitParameter(name));
			}
		}
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		request.setCharacterEncoding("UTF-8");

		int serverSeparatorIndex;
		String contentPage;
		String authenticationPage;
		String encodedServerName;
		String serverName;
		JMCConfiguration jmcConfig;
		Server server;

		// Determine the server associated with the passed path
		String requestPath = request.getPathInfo();
		// A request to the servlet root has no path info; like "/", it names no server.
		if (requestPath == null)
		{
			requestPath = "/";
		}
		if (requestPath.charAt(0) == '/')
		{
			requestPath = requestPath.substring(1);
			serverSeparatorIndex = requestPath.indexOf('/');

			// An empty name, as in "/" or "//page", cannot name a server, so it is answered with
			// 404.
			if ((requestPath.length() == 0) || (serverSeparatorIndex == 0))
			{
				System.err.println("ServerCheckerServlet: requestPath=" + requestPath);
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			else if (serverSeparatorIndex < 0)
			{	// only a server specified and no resource -> use default resource
				encodedServerName = requestPath;
				contentPage = defaultContentPage;
			}
			else
			{	// server and resource specified
				encodedServerName = requestPath.substring(0, serverSeparatorIndex);
				// The resource keeps its leading slash, so "/srv/page.jsp" gives the server "srv"
				// and the page "/page.jsp".
				contentPage = requestPath.substring(serverSeparatorIndex);
				// A page under WEB-INF or META-INF is not found, as for a direct request to it.
				if (contentPage.matches("(?is)[/.]*(WEB|META)-INF([/?;].*)?"))
				{
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
			}
		}
		else
		{	// no leading /
			System.err.println("ServerCheckerServlet: No / - requestPath=" + requestPath);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		serverName = GeneralizedURLDecoder.decode(encodedServerName);

		jmcConfig = null;
		server = null;
		// Starts as the host login page. It only becomes the server login page when the admin
		// service lookup fails with a security exception.
		authenticationPage = hostAuthenticationPage;
		try
		{
			// Retrieve the configuration
			HttpSession session = request.getSession();
			jmcConfig = JMCConfiguration.getConfiguration(session);

			// Retrieve the server
			server = jmcConfig.getServer(serverName);

			// Pages listed as offline administration pages skip the running check and only need
			// the administration connection.
			if (this.requiresOnlineAccess(contentPage))
			{	// Check whether this server is running. If it is running and
				//	secure administration is being used, JMC must be logged
				//	in before this can determine if the server is running.
				try
				{
					server.getJRunAdminService();
				}
				catch (NamingSecurityException ex)
				{	// This is thrown only if secure administration is enabled.
					// The connection is validated first so that an unreachable host is reported as
					// uncontactable rather than as needing a login.
					server.validateAdministrationConnection();
					authenticationPage = serverAuthenticationPage;
					throw new ServerSecurityException(serverName, ex);
				}
				catch (Exception ex)
				{
					server.validateAdministrationConnection();
				}

				// If the server is offline, then redirect the user to the server offline (or "no access") page
				if (!server.isRunning())
				{
					// The original page is replaced, not extended, so any query string it carried
					// is dropped.
					contentPage = offlineServerPage;
				}
			}
			else
			{	// Just attempt to contact the server and
				//	raise an exception if it cannot be contacted.
				server.validateAdministrationConnection();
			}

			// Correct the port, if necessary
			if (!server.isLocal())
			{
				// Runs only when no exception was raised above, so failed checks never change the
				// port.
				server.autocorrectJNDIPort();
			}
		}
		catch (MachineConnectionFailedException ex)
		{	// If the host machine is unaccessible
			contentPage = uncontactableServerPage;
		}
		catch (NoJNDIPropertiesException ex)
		{	// If JMC is running locally and cannot determine the JNDI configuration
			//	for this server, then probably the server directory doesn't exist
			contentPage = nonexistentServerDirPage;
		}
		catch (NoSuchServerException ex)
		{	// If a remote server address is invalid
			contentPage = nonexistentServerPage;
		}
		catch (ServerSecurityException ex)
		{	// If secure administration is required
			// Remembers the page the user wanted so the login page can return to it. The server
			// name is taken from the exception.
			ServerAuthenticationServlet.setRequestedURL(request.getSession(), contentPage);
			contentPage = authenticationPage;
			serverName = ex.getServer();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		// Add the server name to the URL query string
		StringBuffer requestURIBuff = new StringBuffer(contentPage);
		// Appends with '&' when the page already has a query, for example "/a.jsp?x=1" becomes
		// "/a.jsp?x=1&server=srv".
		if (contentPage.indexOf('?') < 0)
		{	// Use '?' for the first parameter
			requestURIBuff.append("?server=");
		}
		else
		{
			requestURIBuff.append("&server=");
		}
		requestURIBuff.append(GeneralizedURLEncoder.encode(serverName));

		// Redirect to the desired page
		RequestDispatcher rd = request.getRequestDispatcher(requestURIBuff.toString());
		rd.forward(request, response);
	}

	/**
	 * Returns false when the page, without its query string, equals an offline page exactly or
	 * matches one containing '*'. Otherwise it returns true.
	 */
	private boolean requiresOnlineAccess(String url)
	{
		int queryIndex = url.indexOf('?');
		String page;

		if (queryIndex < 0)
		{
			page = url;
		}
		else
		{
			page = url.substring(0, queryIndex);
		}

		for (Iterator it = this.offlineAdministrationPages.iterator(); it.hasNext();)
		{
			String offlinePage = (String)it.next();

			if (offlinePage.equals(page))
			{
				return false;
			}
			else if (offlinePage.indexOf('*') != -1)
			{
				if (StringUtils.matchString(offlinePage, page))
				{
					return false;
				}
			}
		}

		return true;
	}
}
