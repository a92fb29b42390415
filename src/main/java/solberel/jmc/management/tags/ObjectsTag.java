/*
 * Lists the objects reachable from the tag's resolved context and either exposes them one at a
 * time to the body or stores the whole list as a page attribute. doStartTag resolves the context
 * object through getAssociatedServerObject and branches on its runtime class to one of three
 * listing methods keyed by the type attribute, then optionally sorts. With id set, it keeps an
 * iterator in a field and publishes the first element, and doAfterBody flushes body output and
 * advances. With collectionId set, it stores the list and skips the body.
 */
package solberel.jmc.management.tags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.ObjectInstance;
import javax.naming.NamingException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import solberel.jmc.management.Cluster;
import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;
import solberel.util.RB;

/**
 * List JMC or JRun Server objects.
 */
public class ObjectsTag extends ObjectSpecifyingTag {

  /**
   * Shared between doStartTag and doAfterBody; it is assigned only in id mode, which is also the
   * only mode that returns EVAL_BODY_TAG, so doAfterBody never runs without it.
   */
  private Iterator iterator;

  /**
   * Each list method compares this with equals, so a value with no branch for the resolved
   * object's class throws IllegalArgumentException, which doStartTag wraps as a JspTagException.
   */
  private String type;
  /**
   * Read only for type mbean; null keeps every mbean.
   */
  private String classname;
  private String collectionId;
  /**
   * When true, the list is ordered by Collections.sort using the elements' natural ordering.
   */
  private boolean sorted = true;
  /**
   * Read only when listing the servers of the whole configuration.
   */
  private boolean nonClusteredOnly = false;

  /** Variable id. */
  public void setId(String id) {
    // Stores into the inherited id field that doStartTag and doAfterBody read.
    super.setId(id);
  }

  /** List type, as <code>cluster</code>, <code>server</code>, <code>webapp</code>, <code>ejbjar</code>, <code>ear</code>, <code>rar</code>, <code>data_source</code>, or <code>mbean</code>. */
  public void setType(String type) {
    this.type = type;
  }

  /** Fully-qualified mbean class type. */
  public void setClassname(String classname) {
    this.classname = classname;
  }

  /** Set the id of the collection which will store the resulting list. */
  public void setCollectionId(String collectionId) {
    this.collectionId = collectionId;
  }

  /** Sort output (default is true). */
  public void setSorted(boolean sorted) {
    this.sorted = sorted;
  }

  /** Filter out clustered servers (default is false). */
  public void setNonClusteredOnly(boolean nonClusteredOnly) {
    this.nonClusteredOnly = nonClusteredOnly;
  }

  /**
   * doStartTag implementation.
   */
  public int doStartTag() throws JspException {

    // clear existing variables (if necessary)
    if (collectionId != null && id != null)
      throw new JspTagException(RB.getString(this, "ObjectsTag.onlyOneIdOrCollectionId"));
    // Together with the check above, exactly one of id and collectionId must be given.
    if (collectionId == null && id == null)
      throw new JspTagException(RB.getString(this, "ObjectsTag.eitherIdOrCollectionId"));
    // Removing a stale value first means an empty list in id mode leaves the variable unset rather
    // than holding a value from an earlier use.
    if (id != null) {
      pageContext.removeAttribute(id);
    }
    if (collectionId != null) {
      pageContext.removeAttribute(collectionId);
    }

    List objects = null;

    try {

      // No cluster or server in the context yields the configuration, a cluster context yields a
      // Cluster, and a server context yields a Server; contexts naming a service, mbean or
      // deployment resolve to other classes and reach the final else.
      Object serverObj = getAssociatedServerObject();
      if (serverObj instanceof JMCConfiguration) {
        objects = listJMCObjects((JMCConfiguration) serverObj, type);
      } else if (serverObj instanceof Server) {
        objects = listServerObjects((Server) serverObj, type);
      } else if (serverObj instanceof Cluster) {
        objects = listClusterObjects((Cluster) serverObj, type);
      } else {
        throw new IllegalArgumentException(RB.getString(this, "ObjectsTag.invalidObjectType"));
      }

    } catch (Exception ex) {
      // This catch also receives the IllegalArgumentException thrown for an unknown type, so every
      // listing failure surfaces as a JspTagException carrying the cause's message.
      ex.printStackTrace();
      throw new JspTagException(RB.getString(this, "ObjectsTag.unableToListObjects", ex.getMessage()));
    }

    // sort if necessary
    if (sorted) {
      Collections.sort(objects);
    }

    // decide whether to set a scoped variable or store a collection
    if (id != null) {
      // set up variable and collection, if necessary
      iterator = objects.iterator();
      // An empty list skips the body, so doAfterBody is never called.
      if (iterator.hasNext()) {
        pageContext.setAttribute(id, iterator.next());
        return EVAL_BODY_TAG;
      } else {
        return SKIP_BODY;
      }
    } else {
      // set up list
      pageContext.setAttribute(collectionId, objects);
      return SKIP_BODY;
    }

  }

  /**
   * Iteration method.
   */
  public int doAfterBody() throws JspException {

    // get tag contents
    try {
      // The body is buffered, so each pass copies it to the enclosing writer and clears it;
      // without clearBody the next pass would print the earlier output again. With three elements,
      // the body is evaluated and printed three times.
      getPreviousOut().print(getBodyContent().getString());
      getBodyContent().clearBody();
    } catch (IOException ex) {
      throw new JspTagException(RB.getString(this, "ObjectsTag.genericException", ex.getMessage()));
    }

    // Each pass rebinds id to the next element; after the last one, SKIP_BODY ends the loop.
    if (iterator.hasNext()) {
      pageContext.setAttribute(id, iterator.next());
      return EVAL_BODY_TAG;
    } else {
      return SKIP_BODY;
    }

  }

  /**
   * Lists JMC objects.
   */
  public List listJMCObjects(JMCConfiguration jmcConfig, String type) throws Exception {

    List objects;

    if (type.equals("server")) {
      objects = jmcConfig.getServers();
      if (nonClusteredOnly) {
        // Copying into a new ArrayList makes removeAll change only the copy.
        objects = new ArrayList(objects);
        // Cluster names from getClusters are resolved one by one and their servers removed, so
        // servers A, B, C with cluster X holding B leaves A and C.
        Iterator it = jmcConfig.getClusters().iterator();
        while (it.hasNext()) {
          Cluster cluster = jmcConfig.getCluster((String) it.next());
          objects.removeAll(cluster.getServers());
        }
      }
    } else if (type.equals("cluster")) {
      objects = jmcConfig.getClusters();
    } else {
      throw new IllegalArgumentException(RB.getString(this, "ObjectsTag.invalidObjectType"));
    }

    return objects;

  }

  /**
   * Lists cluster objects.
   */
  public List listClusterObjects(Cluster cluster, String type) throws Exception {

    List objects = null;
    if (type.equals("server")) {
      objects = cluster.getServers();
    } else {
      throw new IllegalArgumentException(RB.getString(this, "ObjectsTag.invalidObjectType"));
    }
    return objects;

  }

  /**
   * Lists JRun objects.
   */
  public List listServerObjects(Server server, String type) throws Exception {

    ArrayList objects;

    if (type.equals("webapp")) {

      // The array is copied into a mutable ArrayList because Arrays.asList is fixed-size and the
      // ear branch removes from its list.
      objects = new ArrayList(Arrays.asList((String[]) server.getDeployerService().getAttribute("WARs")));

    } else if (type.equals("ejbjar")) {

      objects = new ArrayList(Arrays.asList((String[]) server.getDeployerService().getAttribute("EJBs")));

    } else if (type.equals("ear")) {

      objects = new ArrayList(Arrays.asList((String[]) server.getDeployerService().getAttribute("EARs")));
      final String JRUN_INTERNAL_COMPONENTS = "JRun 4.0 Internal J2EE Components";
      // Only the first entry containing the constant is removed; the break stops the loop right
      // after the removal shifts later indexes.
      for (int i = 0; i < objects.size(); i++) {
        if (((String) objects.get(i)).indexOf(JRUN_INTERNAL_COMPONENTS) != -1) {
          objects.remove(i);
          break;
        }
      }

    } else if (type.equals("rar")) {

      objects = new ArrayList(Arrays.asList((String[]) server.getDeployerService().getAttribute("RARs")));

    } else if (type.equals("data_source")) {

      // Keeps DefaultDomain mbeans of the data-source class whose service key starts with the
      // prefix, and strips it: JRunDataSource-orders becomes orders, the bare form that
      // ObjectSpecifyingTag prefixes again when resolving a data source.
      Set mbeans = server.queryMBeansByDomain("DefaultDomain");
      objects = new ArrayList();
      Iterator it = mbeans.iterator();
      while (it.hasNext()) {
        ObjectInstance mbean = (ObjectInstance) it.next();
        if (mbean.getClassName().equals("jrun.sql.management.DataSourceService")) {
          String service = mbean.getObjectName().getKeyProperty("service");
          String DATA_SOURCE_PREFIX = "JRunDataSource-";
          if (service.startsWith(DATA_SOURCE_PREFIX))
            objects.add(service.substring(DATA_SOURCE_PREFIX.length()));
        }
      }

    } else if (type.equals("mbean")) {

      Set mbeans = null;
      try {
        mbeans = server.queryMBeans(null);
      } catch (NamingException naming) {
        // A naming failure is logged and yields an empty list rather than an error.
        naming.printStackTrace();
        return new ArrayList();
      }
      objects = new ArrayList();
      Iterator it = mbeans.iterator();
      while (it.hasNext()) {
        ObjectInstance mbean = (ObjectInstance) it.next();
        if (classname == null || mbean.getClassName().equals(classname)) {
          // The canonical name lists key properties in a fixed order, so equal names compare and
          // sort alike.
          objects.add(mbean.getObjectName().getCanonicalName());
        }
      }

    } else {

      throw new IllegalArgumentException(RB.getString(this, "ObjectsTag.invalidObjectType"));

    }

    return objects;

  }

}
