package solberel.jmc.management.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;

/**
 * Evaluates the body if the Server represents (or doesn't represent) a remote
 * server.
 */
public class IsRemoteServerTag extends BodyTagSupport {

    private String name;
    private boolean value;

    /**
     * Set the name of the server that determines whether its remote.
     * Default value is the associated server.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set whether we are checking for a local or remote server.
     */
    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Evaluate whether or not the server represents (or doesn't represent)
     * a remote server.  If not, then skip the tag body.
     */
    public int doStartTag() throws JspException {
        // value true means the body runs for remote servers and false for local ones; a match with
        // isLocal skips the body.
        try {
            JMCConfiguration jmcConfig =
                JMCConfiguration.getConfiguration(pageContext.getSession());
            // Retrieve the associated server
            Server server = jmcConfig.getServer();
            if (name != null) {
                server = jmcConfig.getServer(name);
            }
            if (server.isLocal() == value) {
                return SKIP_BODY;
            } else {
                // The buffered body is written out unchanged in doAfterBody, which returns
                // SKIP_BODY so the body runs only once.
                return EVAL_BODY_BUFFERED;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspException(ex);
        }
    }

    public int doAfterBody() throws JspException {
        try {
            // The buffered body is copied to the enclosing writer and then cleared, so the content
            // appears exactly once.
            getPreviousOut().print(getBodyContent().getString());
            getBodyContent().clearBody();
            return SKIP_BODY;
        }
        catch (IOException ioe) {
            throw new JspTagException(ioe.getMessage());
        }
    }
    

}
