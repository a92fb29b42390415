/*
 * When the web application starts, looks up the admin service through JNDI and lists its servers.
 * For each server it reads the offline "ProductName" property of its "JRunServer" service. The
 * value read is not kept. Every exception is swallowed, so startup goes on even if the lookup or a
 * read fails.
 */
package solberel.jmc.management;

import java.util.Iterator;
import java.util.List;

import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import solberel.kernel.agents.JRunAdminServiceMBean;

public class WebApplicationListener implements ServletContextListener
{
		public WebApplicationListener()
		{
		}

		public void contextInitialized(ServletContextEvent e)
		{
		try
		{
			InitialContext ctx = new InitialContext();
			JRunAdminServiceMBean adminSvc = (JRunAdminServiceMBean)ctx.lookup("jrun:service/JRunAdminService");
			List servers = adminSvc.listServers();
			for (Iterator it = servers.iterator(); it.hasNext();)
				{
					// The try sits inside the loop so that a failure for one server does not stop
					// the reads for the servers after it.
					try
					{
						String serverName = (String)it.next();
						adminSvc.getOfflineServiceProperty(serverName, "JRunServer", "ProductName");
					}
					catch (Exception subEx)
					{ // ignore exceptions
					}
			}
		}
		catch (Exception ex)
		{ // ignore exceptions
		}
		}

		public void contextDestroyed(ServletContextEvent e)
		{
		}
 }
