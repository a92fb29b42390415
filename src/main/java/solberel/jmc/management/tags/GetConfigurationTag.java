/*
 * Custom tag that stores the session's configuration object as a page attribute under its id, so
 * the page can use it. Failures are logged and thrown as a JspException.
 */
package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import solberel.jmc.management.JMCConfiguration;

public class GetConfigurationTag extends TagSupport
{
	public void setId(String id)
	{
		super.setId(id);
	}

	public int doStartTag() throws JspException
	{
		// The old value is removed first, so a failed lookup leaves no stale configuration behind.
		if (this.id != null)
		{
			this.pageContext.removeAttribute(this.id);
		}

		try
		{
			JMCConfiguration jmcConfig = JMCConfiguration.getConfiguration(this.pageContext.getSession());
			this.pageContext.setAttribute(this.id, jmcConfig);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new JspException(ex);
		}

		return SKIP_BODY;
	}
}
