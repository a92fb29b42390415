// Stand-in for the application server kernel's services (the real kernel cannot be had).
package solberel.kernel.agents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * A service MBean whose attributes are kept in a map and whose operations are the public methods
 * of a target object (none when the target is null). It reports the given class name.
 */
public class DynamicService implements DynamicMBean {

   private final String className;
   private final Map attributes;
   private final Object target;

   public DynamicService(String className, Map attributes, Object target) {
      this.className = className;
      this.attributes = attributes;
      this.target = target;
   }

   public synchronized Object getAttribute(String name) throws AttributeNotFoundException {
      if (!attributes.containsKey(name))
         throw new AttributeNotFoundException(name);
      return attributes.get(name);
   }

   public synchronized void setAttribute(Attribute attribute) {
      attributes.put(attribute.getName(), attribute.getValue());
   }

   public synchronized AttributeList getAttributes(String[] names) {
      AttributeList list = new AttributeList();
      for (int i = 0; i < names.length; i++)
         if (attributes.containsKey(names[i]))
            list.add(new Attribute(names[i], attributes.get(names[i])));
      return list;
   }

   public AttributeList setAttributes(AttributeList list) {
      for (Iterator it = list.iterator(); it.hasNext();)
         setAttribute((Attribute)it.next());
      return list;
   }

   public Object invoke(String operation, Object[] params, String[] signature)
      throws MBeanException, ReflectionException {
      try {
         if (target == null)
            throw new NoSuchMethodException(operation);
         Class[] types = new Class[signature == null ? 0 : signature.length];
         for (int i = 0; i < types.length; i++)
            types[i] = Class.forName(signature[i]);
         Method method = target.getClass().getMethod(operation, types);
         return method.invoke(target, params);
      }
      catch (InvocationTargetException exc) {
         Throwable cause = exc.getTargetException();
         throw new MBeanException(cause instanceof Exception ? (Exception)cause : exc);
      }
      catch (Exception exc) {
         throw new ReflectionException(exc);
      }
   }

   public synchronized MBeanInfo getMBeanInfo() {
      MBeanAttributeInfo[] infos = new MBeanAttributeInfo[attributes.size()];
      int i = 0;
      for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); i++) {
         Map.Entry entry = (Map.Entry)it.next();
         String type = entry.getValue() == null ? "java.lang.Object" : entry.getValue().getClass().getName();
         infos[i] = new MBeanAttributeInfo((String)entry.getKey(), type, "", true, true, false);
      }
      return new MBeanInfo(className, "", infos, null, null, null);
   }
}
