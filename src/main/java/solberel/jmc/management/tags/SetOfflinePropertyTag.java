package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;

import solberel.jmc.management.Server;

/**
 * Set an offline property value of a server.
 */
public class SetOfflinePropertyTag extends ObjectSpecifyingTag {

  private String name;
  private Object value;
  private boolean jndiProperty;
  private boolean jvmProperty;
  private String errorId;

  /**
   * Service property name.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Service property value.
   */
  public void setValue(Object value) {
    this.value = value;
  }

  /** Bypass services and specify jndi property (default is false). */
  public void setJndiProperty(boolean state) {
    this.jndiProperty = state;
  }

  /** Bypass services and specify a jvm configuration property (default is false). */
  public void setJvmProperty(boolean state) {
    this.jvmProperty = state;
  }

  /** Error message id. */
  public void setErrorId(String id) {
    this.errorId = id;
  }

  /**
   * doStartTag implementation
   */
  public int doStartTag() throws JspException {
    // Clears an earlier error so the page sees only this call's outcome.
    if (errorId != null)
      pageContext.removeAttribute(errorId);
    try {
      Server server = getAssociatedServer();
      // jvmProperty takes precedence over jndiProperty. Without either, the property goes to the
      // service path from getAssociatedServicePath.
      if (jvmProperty) {
	// The value is always passed as a string. A null value fails here and is reported like any
	// other error.
	server.getJRunAdminServiceOnHost().setJVMConfigProperty(name, value.toString());
      } else if (jndiProperty) {
	server.setOfflineJNDIProperty(name, value.toString());
      } else {
	String servicePath = getAssociatedServicePath();
	server.setOfflineServiceProperty(servicePath, name, value.toString());
      }
    } catch (Exception ex) {
      if (errorId == null) {
        ex.printStackTrace();
        throw new JspException(ex);
      } else {
        pageContext.setAttribute(errorId, ex);
      }
    }
    return SKIP_BODY;
  }

}
