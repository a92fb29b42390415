/*
 * Renders its body once, and only when the resolved server's running state matches the available
 * attribute. The state can be published as a Boolean under availableId. A context resolving to
 * anything but a Server raises a JspTagException, as does a failure to resolve it.
 */
package solberel.jmc.management.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import solberel.jmc.management.Server;
import solberel.util.RB;

/**
 * Evaluate the body depending on whether a server is running.
 */
public class StatusTag extends ObjectSpecifyingTag {

  private String availableId;
  /**
   * Defaults to false, so without the attribute the body renders only for a server that is not
   * running.
   */
  private boolean available;

  /** Available id. */
  public void setAvailableId(String id) {
    this.availableId = id;
  }

  /** Available (true) or unavailable (false). */
  public void setAvailable(boolean available) {
    this.available = available;
  }

  /**
   * doStartTag implementation
   */
  public int doStartTag() throws JspException {

    if (availableId != null) {
      pageContext.removeAttribute(availableId);
    }

    boolean running = false;

    Object serverObj;
    try {
      serverObj = getAssociatedServerObject();
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new JspException(ex);
    }


    if (serverObj instanceof Server) {
      running = ((Server) serverObj).isRunning();
      if (availableId != null) {
        // Set before the body decision, so the value is published whether or not the body runs.
        pageContext.setAttribute(availableId, new Boolean(running));
      }
      if (available == running) {
        return EVAL_BODY_TAG;
      } else {
        return SKIP_BODY;
      }
    } else {
      throw new JspTagException(RB.getString(this, "StatusTag.invalidObjectType"));
    }

  }

  /**
   * Processes tag results.
   */
  public int doAfterBody() throws JspException {

    try {
      getPreviousOut().print(getBodyContent().getString());
      getBodyContent().clearBody();
      // Returning SKIP_BODY after the first pass means the body is evaluated at most once.
      return SKIP_BODY;
    } catch (IOException ex) {
      throw new JspTagException(RB.getString(this, "StatusTag.genericException", ex.getMessage()));
    }

  }

}
