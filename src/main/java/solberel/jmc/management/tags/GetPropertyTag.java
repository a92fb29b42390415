package solberel.jmc.management.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.MBean;
import solberel.jmc.management.Server;
import solberel.jmc.management.Service;
import solberel.util.RB;

/**
 * A tag that returns a property value or MBean attribute.
 */
public class GetPropertyTag extends ObjectSpecifyingTag {
    private String name;
    private String type; // if not set, the value is converted to a String
    private String defaultValue;
    private String errorId;

    public GetPropertyTag() {}

    /**
     * Set the identifier under which the value will be referenced.
     */
    public void setId(String id) {
        super.setId(id);
    }

    /**
     * Set the name of the property or MBean attribute.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the expected property or MBean attribute type.  If no type is
     * set, the property value or MBean attribute is converted to a
     * String.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Set the default  property or MBean attribute value.
     */
    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setErrorId(String id){
        errorId = id;
    }

    public int doStartTag() throws JspException {

        /*
        * remove the 'id'd objects (if specified) so that we don't wrongly 
        * set/cause CONFLICT scope error
        */
        if (id != null) {
            pageContext.removeAttribute(id);
        }
        if (errorId != null){
            pageContext.removeAttribute(errorId);
        }
        try {
            Object serverObj = getAssociatedServerObject();
            Object value;
            if (serverObj instanceof Server) {
                value = ((Server)serverObj).getService().getAttribute(name);
            } else if (serverObj instanceof MBean) {
                value = ((MBean)serverObj).getAttribute(name);
            } else if (serverObj instanceof Service) {
                value = ((Service)serverObj).getAttribute(name);
            } else if (serverObj instanceof JMCConfiguration) {
                value = ((JMCConfiguration)serverObj).getProperty(name);
            } else {
              // Only Server, MBean, Service and JMCConfiguration are accepted; anything else ends
              // here, under errorId if one is set.
              throw new IllegalArgumentException(RB.getString(this,
                                                              "GetPropertyTag.InvalidObjectType"));
            }

            // The default fills in only for a null value, never for an empty string.
            if (value == null) {
                value = defaultValue;
            }

            // With no id the value is printed through String conversion, and nothing is printed
            // when both value and default are null.
            if (id == null) {
                // if no id was specified, send the value out to the
                // JspWriter as a string
                if (value !=null){
                    try {
                      pageContext.getOut().print(value);
                    } catch (IOException ex) {
                      throw new JspTagException(RB.getString(this, "GetPropertyTag.genericException",
                                                              ex.getMessage()));
                    }
                }
            } else {
                // This second remove is repeated on purpose, so a null result leaves no stale
                // value from an earlier tag under the same id.
                if (value == null) {
                    // no value means remove any scope with this id
                    pageContext.removeAttribute(id);
                } else {
                    // Without a type, a non-String attribute such as an Integer is stored as its
                    // text, for example "8080".
                    if (type == null) {
                        value = value.toString();
                    }
                    pageContext.setAttribute(id, value);
                }
            }
        } catch (Exception t) {
            if (errorId == null){
                t.printStackTrace();
                throw new JspException(t);
            }
            pageContext.setAttribute(errorId,t);
        }
        return SKIP_BODY;
    }

    /**
     * Only name and type are cleared here; defaultValue and errorId remain set on a reused tag
     * instance.
     */
    public void release() {
        name = null;
        type = null;
        super.release();
    }
}
