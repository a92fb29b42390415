// Stand-in for the application server kernel's XML metadata binding (the real kernel cannot be had).
package solberel.xml;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Binds a metadata class to an XML element by reflection. String and int fields are attributes,
 * the text is the element's text, and a List field named fooMetaData holds the child elements
 * "foo" as FooMetaData objects of the same package; it stays null until a child joins.
 */
public class XMLMetaData {

   private XMLMetaData parent;
   private File source;
   private String text;

   public XMLMetaData() {
   }

   public XMLMetaData(XMLMetaData parent) {
      this.parent = parent;
   }

   public void setMetaDataSource(File source) {
      this.source = source;
   }

   public File getMetaDataSource() {
      return source;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getText() {
      return text;
   }

   /**
    * Reads this object and its children from the file's root element.
    */
   public void importXML(File file) throws MetaDataException {
      try {
         read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
      }
      catch (Exception exc) {
         throw new MetaDataException(exc);
      }
   }

   /**
    * Writes the whole tree this object belongs to into the root's source file.
    */
   public void exportDocument() throws MetaDataException {
      XMLMetaData root = this;
      while (root.parent != null)
         root = root.parent;
      try {
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         doc.appendChild(root.write(doc, elementName(root.getClass().getSimpleName())));
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         transformer.transform(new DOMSource(doc), new StreamResult(root.source));
      }
      catch (Exception exc) {
         throw new MetaDataException(exc);
      }
   }

   /**
    * Joins this object to its parent's list of children, once.
    */
   public void sync() {
      if (parent == null)
         return;
      try {
         Field field = parent.listField(getClass());
         List list = (List)field.get(parent);
         if (list == null) {
            list = new ArrayList();
            field.set(parent, list);
         }
         if (!list.contains(this))
            list.add(this);
      }
      catch (IllegalAccessException exc) {
         throw new IllegalStateException(exc);
      }
   }

   /**
    * Leaves the parent's list of children.
    */
   public void remove() {
      try {
         List list = (List)parent.listField(getClass()).get(parent);
         if (list != null)
            list.remove(this);
      }
      catch (IllegalAccessException exc) {
         throw new IllegalStateException(exc);
      }
   }

   private void read(Element element) throws Exception {
      StringBuilder content = new StringBuilder();
      for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
         if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
            content.append(node.getNodeValue());
      String trimmed = content.toString().trim();
      text = trimmed.length() == 0 ? null : trimmed;

      for (Field field : fields()) {
         if (field.getType() == List.class) {
            Class childClass = Class.forName(field.getDeclaringClass().getPackage().getName() + "."
               + Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1));
            String name = elementName(childClass.getSimpleName());
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
               if (node instanceof Element && node.getNodeName().equals(name)) {
                  XMLMetaData child = (XMLMetaData)childClass.newInstance();
                  child.parent = this;
                  child.read((Element)node);
                  child.sync();
               }
            }
         }
         else if (element.hasAttribute(field.getName())) {
            String value = element.getAttribute(field.getName());
            field.set(this, field.getType() == int.class ? (Object)Integer.valueOf(value) : value);
         }
      }
   }

   private Element write(Document doc, String name) throws IllegalAccessException {
      Element element = doc.createElement(name);
      if (text != null)
         element.appendChild(doc.createTextNode(text));
      for (Field field : fields()) {
         Object value = field.get(this);
         if (value instanceof List) {
            for (Object child : (List)value)
               element.appendChild(((XMLMetaData)child).write(doc, elementName(child.getClass().getSimpleName())));
         }
         else if (value != null) {
            element.setAttribute(field.getName(), value.toString());
         }
      }
      return element;
   }

   private Field listField(Class childClass) {
      String name = childClass.getSimpleName();
      name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
      for (Field field : fields())
         if (field.getName().equals(name))
            return field;
      throw new IllegalStateException(getClass().getName() + " has no field " + name);
   }

   private List<Field> fields() {
      List<Field> fields = new ArrayList<Field>();
      for (Class type = getClass(); type != XMLMetaData.class; type = type.getSuperclass()) {
         for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
               field.setAccessible(true);
               fields.add(field);
            }
         }
      }
      return fields;
   }

   /** The element name of a metadata class: "RemoteServerMetaData" gives "remoteServer". */
   private static String elementName(String className) {
      String name = className.substring(0, className.length() - "MetaData".length());
      return Character.toLowerCase(name.charAt(0)) + name.substring(1);
   }
}
