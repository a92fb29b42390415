/*
 * Clears every offline value of one named property on the server and service path resolved from
 * the tag's context. Any earlier error under errorId is removed first. With errorId set, a failure
 * is stored there as the exception; otherwise it is logged and rethrown. The body is always
 * skipped.
 */
package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;

import solberel.jmc.management.Server;

public class RemoveAllOfflinePropertyValuesTag extends ObjectSpecifyingTag {

  private String name;
  private String errorId;

  /** Property name */
  public void setName(String name) {
    this.name = name;
  }

  /** Error message id */
  public void setErrorId(String id) {
    this.errorId = id;
  }

  /**
   * doStartTag implementation
   */
  public int doStartTag() throws JspException {
    if (errorId != null) {
      pageContext.removeAttribute(errorId);
    }
    try {
      Server server = getAssociatedServer();
      String servicePath = getAssociatedServicePath();
      server.removeAllOfflineServicePropertyValues(servicePath, name);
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

  /**
   * Resetting the attributes keeps a reused tag instance from carrying name or errorId into its
   * next use.
   */
  public void release() {
    this.name = null;
    this.errorId = null;
    super.release();
  }

}
