/*
 * Turns its name, value and type attributes into a Parameter and adds it to the nearest enclosing
 * ParameterizedObjectSpecifyingTag when the start tag runs, so the parent's list gets one entry
 * per nested tag, in page order.
 */
package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Adds a parameter to the enclosing parameterized tag.
 */
public class ParameterTag extends TagSupport {

  private String name;
  private Object value;
  private String type;

  /** Parameter name. */
  public void setName(String name) {
    this.name = name;
  }

  /** Parameter value. */
  public void setValue(Object value) {
    this.value = value;
  }

  /** Parameter type (default is <code>java.lang.String</code>). */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * doStartTag implementation
   */
  public int doStartTag() throws JspException {
    // The tag must sit inside such a parent; findAncestorWithClass also finds one through tags in
    // between.
    ParameterizedObjectSpecifyingTag parent = (ParameterizedObjectSpecifyingTag)
      findAncestorWithClass(this, ParameterizedObjectSpecifyingTag.class);
    parent.addParameter(new Parameter(name, value, type));
    return SKIP_BODY;
  }

  /**
   * Clearing the attributes keeps a reused tag from carrying values into its next use.
   */
  public void release() {
    super.release();
    name = null;
    value = null;
    type = null;
  }

}
