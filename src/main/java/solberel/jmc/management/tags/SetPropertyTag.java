/*
 * Sets one attribute named by name to value on whatever the tag's context resolves to. For a
 * server, it targets the server's own service. An MBean or service is set directly. The
 * configuration stores value as a string. Anything else, such as a Cluster, throws
 * IllegalArgumentException, and like every other failure it is stored under errorId or rethrown as
 * JspException.
 */
package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.MBean;
import solberel.jmc.management.Server;
import solberel.jmc.management.Service;
import solberel.util.RB;

/**
 * Set the value of a service property.
 */
public class SetPropertyTag extends ObjectSpecifyingTag {

  private String name;
  private Object value;
  private String errorId;

  /** Service property name. */
  public void setName(String name) {
    this.name = name;
  }

  /** Service property value. */
  public void setValue(Object value) {
    this.value = value;
  }

  /** Error message id. */
  public void setErrorId(String id) {
    this.errorId = id;
  }

  /**
   * doStartTag implementation
   */
  public int doStartTag() throws JspException {
    if (errorId != null)
      pageContext.removeAttribute(errorId);
    try {
      Object serverObj = getAssociatedServerObject();
      if (serverObj instanceof Server) {
	((Server)serverObj).getService().setAttribute(name, value);
      } else if (serverObj instanceof MBean) {
	((MBean)serverObj).setAttribute(name, value);
      } else if (serverObj instanceof Service) {
	((Service)serverObj).setAttribute(name, value);
      } else if (serverObj instanceof JMCConfiguration) {
	((JMCConfiguration) serverObj).setProperty(name, value.toString());
      } else {
	throw new IllegalArgumentException(RB.getString(this, "SetPropertyTag.InvalidObjectType"));
      }
    } catch (Exception ex) {
      if (errorId == null) {
        ex.printStackTrace();
        throw new JspException(ex);
      } else {
        // The stored exception lets the page report the failure while rendering continues.
        pageContext.setAttribute(errorId, ex);
      }
    }
    return SKIP_BODY;
  }

}
