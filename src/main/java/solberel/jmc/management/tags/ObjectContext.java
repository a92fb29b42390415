package solberel.jmc.management.tags;

/**
 * The objects a tag names (cluster, server, webapp, etc.); fields left null are not specified.
 */
public class ObjectContext {

  public String cluster;
  public String server;
  public String webapp;
  public String ejbJar;
  public String ear;
  public String rar;
  public String service;
  public String dataSource;
  public String connectionFactory;
  public String mbean;

  /** Returns a copy of this context in which the fields set in the inner context win. */
  public ObjectContext subcontext(ObjectContext inner) {
    // Neither context is changed. A field null in both stays null, so an inner tag overrides only
    // what it names. E.g. outer server=admin and inner webapp=x give both.
    ObjectContext context = new ObjectContext();
    context.cluster = inner.cluster != null ? inner.cluster : cluster;
    context.server = inner.server != null ? inner.server : server;
    context.webapp = inner.webapp != null ? inner.webapp : webapp;
    context.ejbJar = inner.ejbJar != null ? inner.ejbJar : ejbJar;
    context.ear = inner.ear != null ? inner.ear : ear;
    context.rar = inner.rar != null ? inner.rar : rar;
    context.service = inner.service != null ? inner.service : service;
    context.dataSource = inner.dataSource != null ? inner.dataSource : dataSource;
    context.connectionFactory = inner.connectionFactory != null ? inner.connectionFactory : connectionFactory;
    context.mbean = inner.mbean != null ? inner.mbean : mbean;
    return context;
  }

}
