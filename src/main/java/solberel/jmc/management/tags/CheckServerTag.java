/*
 * Custom tag that checks a named server's directory on its host through that host's admin service.
 * It publishes whether the directory exists and which files in it are read-only, each only when
 * the page asks for it by giving an attribute name. Values left by an earlier use are removed
 * first. Every failure is logged and thrown as a JspException.
 */
package solberel.jmc.management.tags;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;

public class CheckServerTag extends TagSupport
{
	private String server;
	private String readOnlyFilesId;
	private String directoryExistsId;

	public void setReadOnlyFilesId(String id)
	{
		this.readOnlyFilesId = id;
	}

	public void setDirectoryExistsId(String id)
	{
		this.directoryExistsId = id;
	}

	public void setServer(String name)
	{
		this.server = name;
	}

	/**
	 * The admin service is looked up even when neither ID is given. A missing service then still
	 * fails the tag.
	 */
	public int doStartTag() throws JspException
	{
		// Remove past IDs
		if (this.readOnlyFilesId != null)
		{
			this.pageContext.removeAttribute(this.readOnlyFilesId);
		}
		if (this.directoryExistsId != null)
		{
			this.pageContext.removeAttribute(this.directoryExistsId);
		}

		try
		{
			JMCConfiguration jmcConfig = JMCConfiguration.getConfiguration(pageContext.getSession());
			Server requestedServer = jmcConfig.getServer(this.server);
			JRunAdminServiceMBean adminService = requestedServer.getJRunAdminServiceOnHost();

			if (adminService == null)
			{
				throw new IllegalStateException(RB.getString(this, "CheckServerTag.NoAdminServerAvailable"));
			}

			// The file listing is skipped entirely when neither result is requested.
			if ((this.readOnlyFilesId != null) || (this.directoryExistsId != null))
			{
				String serverName = requestedServer.getServerName();
				String serverPath = adminService.getServerPath(serverName);

				// A directory is assumed to exist unless the listing reports
				// FileNotFoundException. A null listing gives an empty list, not null.
				boolean directoryExists = true;
				List readOnlyFiles = new ArrayList();
				try
				{
					String[] readOnlyPaths = adminService.listReadOnlyFiles(serverName, serverPath);
					if (readOnlyPaths != null)
					{
						readOnlyFiles = Arrays.asList(readOnlyPaths);
					}
				}
				catch (FileNotFoundException ex)
				{
					// A missing directory is not an error here. The read-only list stays empty and
					// the page sees FALSE.
					if (this.directoryExistsId != null)
					{
						directoryExists = false;
					}
				}

				if (this.directoryExistsId != null)
				{
					// Stored as Boolean, matching the type that CheckServerTei declares for this
					// variable.
					this.pageContext.setAttribute(this.directoryExistsId, new Boolean(directoryExists));
				}
				if (this.readOnlyFilesId != null)
				{
					this.pageContext.setAttribute(this.readOnlyFilesId, readOnlyFiles);
				}
			}

			return SKIP_BODY;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new JspException(ex);
		}
	}
}
