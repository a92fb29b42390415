/*
 * Custom tag that reads one offline property of the server in its object context. The property can
 * be a JVM setting, a JNDI property, or a property of the context's service. When the value is
 * null, the "default" attribute is used instead. The result is either printed or stored under id.
 * Attributes from an earlier use are removed first, and failures go to errorId or are thrown as a
 * JspException.
 */
package solberel.jmc.management.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import solberel.jmc.management.Server;
import solberel.util.RB;

public class GetOfflinePropertyTag extends ObjectSpecifyingTag
{
		private String name;
		private String type;
		private String defaultValue;
		private boolean jndiProperty;
		private boolean jvmProperty;
		private String errorId;

		public void setId(String id)
		{
				super.setId(id);
		}

		public void setName(String name)
		{
				this.name = name;
		}

		public void setType(String type)
		{
				this.type = type;
		}

		public void setDefault(String defaultValue)
		{
				this.defaultValue = defaultValue;
		}

		public void setJndiProperty(boolean state)
		{
				this.jndiProperty = state;
		}

		public void setJvmProperty(boolean state)
		{
				this.jvmProperty = state;
		}

		public void setErrorId(String id)
		{
				this.errorId = id;
		}

		public int doStartTag() throws JspException
		{
				// Remove past IDs
				if (this.id != null)
				{
						this.pageContext.removeAttribute(this.id);
				}
				if (this.errorId != null)
				{
						this.pageContext.removeAttribute(this.errorId);
				}

				try
				{
						Server server = getAssociatedServer();
						Object value;

						// When both flags are set, jvmProperty wins and the JNDI flag is ignored.
						// The JVM value comes from the admin service on the server's host.
						if (this.jvmProperty)
						{
								value = server.getJRunAdminServiceOnHost().getJVMConfigProperty(this.name);
						}
						else if (this.jndiProperty)
						{
								value = server.getOfflineJNDIProperty(this.name);
						}
						else
						{
								String servicePath = getAssociatedServicePath();
								value = server.getOfflineServiceProperty(servicePath, this.name);
						}

						// The default replaces only null. An empty string from the server is kept.
						if (value == null)
						{
								value = this.defaultValue;
						}

						// Without an id the value is printed. When both the value and the default
						// are null, nothing is written.
						if (this.id == null)
						{	// Print the return value as plain text
								if (value != null)
								{
										try
										{
												pageContext.getOut().print(value);
										}
										catch (IOException ex)
										{
												throw new JspTagException(RB.getString(this, "GetOfflinePropertyTag.genericException", ex.getMessage()));
										}
								}
						}
						else
						{	// Set the return value to the given ID
								// With no value and no default, the attribute is left absent, not
								// set to null.
								if (value == null)
								{
										this.pageContext.removeAttribute(this.id);
								}
								else
								{
										// Without a type the value is stored as a String, matching
										// ErrorAndTypedReturnTei's default. With a type the raw
										// object is stored.
										if (this.type == null)
										{
												value = value.toString();
										}

										this.pageContext.setAttribute(this.id, value);
								}
						}
				}
				catch (Exception ex)
				{
						// With an errorId the failure is recorded and the page goes on. Any value
						// from an earlier use has already been removed.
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

		/**
		 * Resets the name and type before the parent's release runs.
		 */
		public void release()
		{
				this.name = null;
				this.type = null;

				super.release();
		}
}
