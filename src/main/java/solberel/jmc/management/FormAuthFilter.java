package solberel.jmc.management;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A simple servlet filter for form authentication.  It takes the credentials
 * posted by the login form and sets them as the default credentials.
 */

public class FormAuthFilter implements Filter
{
	public void init(FilterConfig config)
		throws ServletException
	{
	}
	
	/**
	 * Runs on every request it is mapped to, copying the posted credentials even when the
	 * parameters are absent.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws ServletException, IOException
	{
		HttpServletRequest hrequest = null;
		HttpServletResponse hresponse = null;
		
		try
		{
			// The response is cast first, so if only the request cast fails, a 500 can still be
			// sent.
			hresponse = (HttpServletResponse)response;
			hrequest = (HttpServletRequest)request;
		}
		catch (ClassCastException ccex)
		{
			ccex.printStackTrace();
			if (hresponse != null)
				hresponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			return;
		}
		
		/* j_username & j_password are the parameter names the login form uses. */
		String username = hrequest.getParameter("j_username");
		String password = hrequest.getParameter("j_password");

		try
		{
			/* Set the default credentials on the session's configuration. */
			JMCConfiguration.getInstance(hrequest.getSession()).setDefaultCredentials(username,password);
		}
		catch (Exception ex)
		{
			// If the credentials cannot be set, the request gets a 500 and goes no further down
			// the chain.
			ex.printStackTrace();
			hresponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);			
			return;
		}
		
		/* Continue down the filter chain. */
		chain.doFilter(request, response);
	}
	
	public void destroy()
	{
	}
}
