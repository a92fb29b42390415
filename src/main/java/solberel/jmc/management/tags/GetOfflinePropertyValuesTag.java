package solberel.jmc.management.tags;

import java.util.List;

import javax.servlet.jsp.JspException;

import solberel.jmc.management.Server;

/**
 * A tag that retrieves the offline values of a property of the associated
 * service.  The values are exposed as a java.util.List under the identifier
 * specified for the <code>id</code> attribute.
 */
public class GetOfflinePropertyValuesTag extends ObjectSpecifyingTag {

    private String name;
    private String errorId;

    /**
     * Set the name of the property whose values will be retrieved.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the identifier under which the values for this property
     * will be referenced.
     */
    public void setId(String id) {
        super.setId(id);
    }

    public void setErrorId(String id){
        errorId = id;
    }
    
    /**
     * Retrieve the offline values for the named property of the associated
     * service.
     */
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
            Server server = getAssociatedServer();
            String servicePath = getAssociatedServicePath();
            // The list is exposed as returned by the server, with no copy and no null check; an id
            // left unset reaches setAttribute as a null name.
            List values = server.getOfflineServicePropertyValues(servicePath, name);
            pageContext.setAttribute(id, values);
        } catch (Exception ex) {
            // With errorId set, a failure is stored under that name and the page carries on;
            // without it the failure ends the page.
            if (errorId == null){
                ex.printStackTrace();
                throw new JspException(ex);
            }
            pageContext.setAttribute(errorId,ex);
        }
        return SKIP_BODY;
    }

    public void release() {
        name = null;
        id = null;
        errorId = null;
        super.release();
    }

}
