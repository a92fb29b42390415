/*
 * Custom tag that adds a value to an offline property of the service that the enclosing object
 * context specifies, on that context's server. If an error ID is given, a failure is stored as a
 * page attribute; otherwise it ends the page with a JspException.
 */
package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;

import solberel.jmc.management.Server;

public class AddOfflinePropertyValueTag extends ObjectSpecifyingTag
{
	private String name;
	private String value;
	private String errorId;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setErrorId(String id)
	{
		this.errorId = id;
	}

	public int doStartTag() throws JspException
	{
		// Remove past error IDs
		if (this.errorId != null)
		{
			// Clears an exception stored by an earlier use, so that a stale error is not read as a
			// failure of this call.
			this.pageContext.removeAttribute(this.errorId);
		}

		try
		{
			Server server = getAssociatedServer();
			String servicePath = getAssociatedServicePath();
			server.addOfflineServicePropertyValue(servicePath, this.name, this.value);
		}
		catch (Exception ex)
		{
			// With no error ID the failure is logged and rethrown. With an ID the page keeps
			// running and can test the attribute.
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

		return SKIP_BODY;
	}

	public void release()
	{
		this.name = null;
		this.value = null;
		this.errorId = null;

		super.release();
	}
}
