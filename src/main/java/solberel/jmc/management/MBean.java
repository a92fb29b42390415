package solberel.jmc.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;

import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;

/**
 * This class encapsulates an MBean on a JRun server.
 */
public class MBean {
   
   /**
    * The server on which this MBean lives.
    */
   private Server server;
   
   /**
    * ObjectName of this MBean.
    */
   private ObjectName objectName;
   
   /**
    * Create a new MBean.  Throws an exception if the specified MBean doesn't exist.
    */
   public MBean(Server server, ObjectName objectName)
      throws Exception {
         
      this.server = server;
      this.objectName = objectName;

      // The existence check runs on every construction, so creating an MBean needs a working admin
      // connection.
      JRunAdminServiceMBean adminService = server.getJRunAdminService();
      if (!adminService.isRegistered(objectName))
         throw new IllegalArgumentException(RB.getString(this, "MBean.NoSuchMBean", objectName, server.getName()));
   }

   /**
    * Returns the ObjectName of this MBean.
    */
   public ObjectName getObjectName() {
      return objectName;
   }
   
   /**
    * Returns the server on which this MBean lives.
    */
   public Server getServer() {
      return server;
   }
   
   // ------------------------------------------------------------------------------------

   /**
    * Invoke an operation on this MBean.
    */
   public Object invoke(String operationName, Object[] params, String[] signature)
      throws Exception {

      JRunAdminServiceMBean adminService = server.getJRunAdminService();
      try {
         return adminService.invoke(objectName, operationName, params, signature);
      }
      catch (RuntimeOperationsException exc) {
         // JMX wrapper exceptions are unwrapped so callers see the original cause thrown by the
         // MBean.
         throw exc.getTargetException();
      }
      catch (MBeanException exc) {
         throw exc.getTargetException();
      }
      catch (ReflectionException exc) {
         throw exc.getTargetException();
      }
      catch (RuntimeMBeanException exc) {
         throw exc.getTargetException();
      }
   }
   
   /**
    * Set the value of an attribute on this MBean.
    */
   public void setAttribute(String attributeName, Object value)
      throws Exception {
      
      JRunAdminServiceMBean adminService = server.getJRunAdminService();
      try {
         // Unlike invoke, RuntimeOperationsException and RuntimeMBeanException are not unwrapped
         // here and reach the caller wrapped.
         Attribute attribute = new Attribute(attributeName, value);
         adminService.setAttribute(objectName, attribute);
      }
      catch (ReflectionException exc) {
         throw exc.getTargetException();
      }
      catch (MBeanException exc) {
         throw exc.getTargetException();
      }
   }

   /**
    * Fetch the value of an attribute on this MBean.
    */
   public Object getAttribute(String attributeName) throws Exception {
      JRunAdminServiceMBean adminService = server.getJRunAdminService();
      try {
         return adminService.getAttribute(objectName, attributeName);
      }
      catch (ReflectionException exc) {
         throw exc.getTargetException();
      }
      catch (MBeanException exc) {
         throw exc.getTargetException();
      }
      catch (RuntimeMBeanException exc) {
         throw exc.getTargetException();
      }
   }
   
   /**
    * Fetches the values of the specified attributes in this MBean.
    * @return A Map, where the key is the attribute's name and the value
    * is the attribute's value.
    */
   public Map getAttributes(String[] attributeNames) throws Exception {
      JRunAdminServiceMBean adminService = server.getJRunAdminService();
      try {
         // Attributes that could not be read are absent from the returned list, so the map can
         // hold fewer keys than names requested.
         List attList = adminService.getAttributes(objectName, attributeNames);
         Map returnMap = new HashMap();
         Iterator iter = attList.iterator();
         while (iter.hasNext()) {
            Attribute att = (Attribute)iter.next();
            returnMap.put(att.getName(), att.getValue());
         }
         return returnMap;
      }
      catch (ReflectionException exc) {
         throw exc.getTargetException();
      }
      catch (RuntimeMBeanException exc) {
         throw exc.getTargetException();
      }
   }
   
   /**
    * Fetches the values of the all of the attributes in this MBean.
    * @return A Map, where the key is the attribute's name and the value
    * is the attribute's value.
    */
   public Map getAttributes() throws Exception {
      JRunAdminServiceMBean adminService = server.getJRunAdminService();
      try {
         MBeanInfo info = adminService.getMBeanInfo(objectName);
         MBeanAttributeInfo[] attrs = info.getAttributes();
         List attrNames = new ArrayList();
         for (int i=0; i<attrs.length; i++)
            attrNames.add(attrs[i].getName());
         // Every attribute from MBeanInfo is requested, including write-only ones, which the
         // server may omit from the result.
         String[] attributeNames = (String[])attrNames.toArray(new String[0]);
         return getAttributes(attributeNames);
      }
      catch (ReflectionException exc) {
         throw exc.getTargetException();
      }
      catch (RuntimeMBeanException exc) {
         throw exc.getTargetException();
      }
   }
}
