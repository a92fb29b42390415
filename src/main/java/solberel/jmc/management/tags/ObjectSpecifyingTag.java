package solberel.jmc.management.tags;

import java.net.URLEncoder;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;
import solberel.util.RB;

/**
 * Tag class superclass that implements utility methods to help establish
 * object context (Server, Webapps, EJBJARs, etc.) based on a hierarchical
 * tag structure.
 */
public abstract class ObjectSpecifyingTag extends BodyTagSupport {

  private ObjectContext objectContext;

  public ObjectSpecifyingTag() {
    objectContext = new ObjectContext();
  }

  /** Context setter - cluster specified. */
  public void setCluster(String cluster) {
    objectContext.cluster = cluster;
  }

  /** Context setter - server specified. */
  public void setServer(String server) {
    objectContext.server = server;
  }

  /** Context setter - webapp specified. */
  public void setWebapp(String webapp) {
    objectContext.webapp = webapp;
  }

  /** Context setter - ejbjar specified. */
  public void setEjbjar(String ejbJar) {
    objectContext.ejbJar = ejbJar;
  }

  /** Context setter - ear specified. */
  public void setEar(String ear) {
    objectContext.ear = ear;
  }

  /** Context setter - rar specified. */
  public void setRar(String rar) {
    objectContext.rar = rar;
  }

  /** Context setter - service specified. */
  public void setService(String service) {
    objectContext.service = service;
  }

  /** Context setter - data source specified. */
  public void setDataSource(String dataSource) {
    objectContext.dataSource = dataSource;
  }

  /** Context setter - connection factory specified. */
  public void setConnectionFactory(String connectionFactory) {
    objectContext.connectionFactory = connectionFactory;
  }

  /** Context setter - mbean specified. */
  public void setMbean(String mbean) {
    objectContext.mbean = mbean;
  }

  /** Returns the context associated with this tag (based only on specified attributes). */
  public ObjectContext getContainedContext() throws JspTagException {

    // Walks up to the nearest enclosing ObjectSpecifyingTag and asks it in turn, so this tag's own
    // attributes are never part of the result. The outermost tag in the chain returns null.
    Class generalTagClass = ObjectSpecifyingTag.class;
    Tag ancestorTag = TagSupport.findAncestorWithClass(this, generalTagClass);
    if (ancestorTag != null) {
      ObjectSpecifyingTag containerTag = (ObjectSpecifyingTag) ancestorTag;
      return containerTag.getContainedContext();
    }

    return null;

  }

  /** Returns the context associated with this tag based on specified attributes and parent tags. */
  public ObjectContext getObjectContext() throws JspTagException {

    // Combines the enclosing tags' context with this tag's attributes. With no enclosing tag, or
    // when it yields null, only this tag's attributes apply.
    Class generalTagClass = ObjectSpecifyingTag.class;
    Tag ancestorTag = TagSupport.findAncestorWithClass(this, generalTagClass);
    if (ancestorTag != null) {
      ObjectSpecifyingTag containerTag = (ObjectSpecifyingTag) ancestorTag;
      ObjectContext containerContext = containerTag.getContainedContext();
      if (containerContext != null) {
        return containerContext.subcontext(objectContext);
      }
    }

    return objectContext;

  }

  /** Returns the JRun server associated with the current object context. */
  public Server getAssociatedServer() throws Exception {

    ObjectContext context = getObjectContext();
    JMCConfiguration jmcConfig = JMCConfiguration.getConfiguration(pageContext.getSession());
    Server server = jmcConfig.getServer();
    // A named server overrides the configuration's default server.
    if (context.server != null) {
      server = jmcConfig.getServer(context.server);
    }
    return server;

  }

  /** Returns the JRunAdminService path associated with the current object context. */
  public String getAssociatedServicePath() throws Exception {

    // Precedence is an explicit service, then "JRunServer" when a server is named, then
    // "JRunAdminService".
    ObjectContext context = getObjectContext();
    if (context.service != null) {
      return context.service;
    } else if (context.server != null) {
      return "JRunServer";
    }
    return "JRunAdminService";

  }

  /** Returns the JRun server (or cluster) associated with the current object context. */
  public Object getAssociatedServerObject() throws Exception {

    ObjectContext context = getObjectContext();
    JMCConfiguration jmcConfig = JMCConfiguration.getConfiguration(pageContext.getSession());
    Server server = jmcConfig.getServer();
    if (context.server != null) {
      server = jmcConfig.getServer(context.server);
    }

    // An mbean attribute wins over every other attribute, including cluster.
    if (context.mbean != null) {
      return server.getMBean(context.mbean);
    }

    // Holds the attribute being resolved so the error message can name it. It is assigned before
    // each lookup.
    String name = null;
    try {
      // Checked in the order dataSource, service, rar, ear, ejbjar, webapp. A data source name is
      // looked up with a "JRunDataSource-" prefix, so "foo" resolves the service
      // "JRunDataSource-foo".
      if (context.dataSource != null) {
        name = context.dataSource;
        return server.getService("JRunDataSource-" + context.dataSource);
      } else if (context.service != null) {
        name = context.service;
        return server.getService(context.service);
      } else if (context.rar != null) {
        name = context.rar;
        return server.getService(new ObjectName(context.rar));
      } else if (context.ear != null) {
        name = context.ear;
        return server.getService(new ObjectName(context.ear));
      } else if (context.ejbJar != null) {
        name = context.ejbJar;
        return server.getService(new ObjectName(context.ejbJar));
      } else if (context.webapp != null) {
        name = context.webapp;
        return server.getService(new ObjectName(context.webapp));
      }
    } catch (MalformedObjectNameException ex) {
      throw new IllegalArgumentException(RB.getString(this, "ObjectSpecifyingTag.IllegalObjectName", URLEncoder.encode(name)));
    } catch (IllegalArgumentException ex) {
      throw new IllegalArgumentException(RB.getString(this, "ObjectSpecifyingTag.NoSuchObject", URLEncoder.encode(name)));
    }

    // Reached only when no mbean or component is named. A cluster beats a server, so cluster="c"
    // with server="s" yields cluster c. With neither, the configuration itself is returned.
    if (context.cluster != null) {
      return jmcConfig.getCluster(context.cluster);
    } else if (context.server != null) {
      return server;
    }
    return jmcConfig;

  }

}
