package solberel.jmc.management.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;

/**
 * Exposes the named server proxy from the session configuration under id; every failure ends the
 * page.
 */
public class GetServerTag extends TagSupport {

    private String name;

    /**
     * Set the name of the variable under which the selected values for this
     * server proxy
     * will be referenced.
     */
    public void setId(String id) {
        super.setId(id);
    }

    /**
     * Set the name of the server whose proxy will be returned.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Retrieve the named server and expose its proxy
     * under the <code>id</code> name.
     */
    public int doStartTag() throws JspException {
        if (id != null) {
            pageContext.removeAttribute(id);
        }
        try {
            final JMCConfiguration jmcConfig =
                JMCConfiguration.getConfiguration(pageContext.getSession());
              final Server server = jmcConfig.getServer(name);
            // The Server is stored as returned by getServer; id must be set, since it is used as
            // the attribute name.
            pageContext.setAttribute(id, server);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspException(ex);
        }
        return SKIP_BODY;
    }

}
