package solberel.jmc.management;

import javax.management.ObjectName;

/**
 * This class encapsulates a service MBean on a JRun server.
 */
public class Service extends MBean {

   /**
    * Create a new Service.  Throws an exception if the specified MBean doesn't exist.
    */
   public Service(Server server, ObjectName objectName) throws Exception {
      super(server, objectName);
   }

   /**
    * Invoke an operation that takes one parameter, whose type is the parameter's class.
    */
   public Object invoke(String operationName, Object param) throws Exception {
      // The signature is taken from the runtime class, so a subclass value names the subclass and
      // a null param throws NullPointerException.
      return invoke(operationName, new Object[] { param }, new String[] { param.getClass().getName() });
   }
}
