/*
 * Exercises the tags that act on servers: invoking operations, reading and writing live MBean
 * attributes and offline properties, listing deployed objects and MBeans, creating data sources
 * and services, checking server state, nesting contexts and browsing files. Before every test the
 * default server is started, so each test begins with admin and default running. Results are read
 * back from the page attributes named through each tag's id setters, using the list, get and
 * running helpers. Several assertions depend on the installation's starting content, such as a
 * deployed hello.war, the servers/default folder and its SERVER-INF/jndi.properties.
 */
package solberel.jmc.management.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;

import solberel.jmc.management.ConsoleTestCase;
import solberel.jmc.management.FileInfo;
import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;

/**
 * Operations, live and offline properties, listings, data sources, services, server state and
 * files, through the tags.
 */
public class ServerTagsTest extends ConsoleTestCase {

   /**
    * Tests that stop default, or restart it to pick up new files, rely on it running at the start.
    */
   @Before
   public void startDefault() throws Exception {
      startServer("default");
   }

   /**
    * Lists one kind of object on one server, such as webapp, ejbjar, ear, rar or data_source.
    */
   private List list(String server, String type) throws Exception {
      ObjectsTag objects = new ObjectsTag();
      objects.setServer(server);
      objects.setType(type);
      return list(objects);
   }

   /**
    * Reads one property into the page attribute value and returns it; callers set the server,
    * service, mbean, type or parent on the tag beforehand.
    */
   private Object get(GetPropertyTag get, String name) throws Exception {
      get.setName(name);
      get.setId("value");
      run(get);
      return page.getAttribute("value");
   }

   /**
    * StatusTag stores availability under up; an unset attribute would make the unboxing throw
    * NullPointerException rather than give false.
    */
   private boolean running(String server) throws Exception {
      StatusTag status = new StatusTag();
      status.setServer(server);
      status.setAvailableId("up");
      run(status);
      return ((Boolean)page.getAttribute("up")).booleanValue();
   }

   /**
    * Returns a new InvokeTag for the method; callers add the target and any result id.
    */
   private InvokeTag invoke(String method) {
      InvokeTag invoke = new InvokeTag();
      invoke.setMethod(method);
      return invoke;
   }

   @Test
   public void operationsAreInvokedOnServersServicesMBeansAndAdminServers() throws Exception {
      // Operations reach their target four ways: stop on the server itself, startServer on a
      // host's admin, stopServer through the server's admin server, and named services or MBeans.
      InvokeTag invoke = invoke("stop");
      invoke.setServer("default");
      run(invoke);
      assertFalse(running("default"));

      invoke = invoke("startServer");
      invoke.setHost("localhost");
      run(invoke, "name", "default");
      assertTrue(running("default"));

      invoke = invoke("stopServer");
      invoke.setServer("default");
      invoke.setUseAdminServer(true);
      run(invoke, "name", "default");
      assertFalse(running("default"));

      // getServerPath runs on admin's JRunAdminService service with the name default and must give
      // default's folder path.
      invoke = invoke("getServerPath");
      invoke.setServer("admin");
      invoke.setService("JRunAdminService");
      invoke.setId("path");
      run(invoke, "name", "default");
      assertEquals(file("servers/default").getPath(), page.getAttribute("path"));

      // With type java.util.List the result is stored as a List, expected to hold admin and
      // default in that order.
      invoke = invoke("listServers");
      invoke.setServer("admin");
      invoke.setMbean("DefaultDomain:service=JRunAdminService");
      invoke.setId("servers");
      invoke.setType("java.util.List");
      run(invoke);
      assertEquals(Arrays.asList("admin", "default"), page.getAttribute("servers"));
   }

   @Test
   public void livePropertiesOfServersServicesAndMBeans() throws Exception {
      // A set on admin with neither mbean nor service reaches its ProductName attribute, which a
      // get with only the same server reads back.
      SetPropertyTag set = new SetPropertyTag();
      set.setServer("admin");
      set.setName("ProductName");
      set.setValue("Renamed");
      run(set);
      GetPropertyTag get = new GetPropertyTag();
      get.setServer("admin");
      assertEquals("Renamed", get(get, "ProductName"));

      // Port is set as an Integer through a full MBean name; read with type java.lang.Integer it
      // stays an Integer, but read through the service name without a type it comes back as the
      // string 8100.
      set = new SetPropertyTag();
      set.setServer("default");
      set.setMbean("DefaultDomain:service=JRunServer");
      set.setName("Port");
      set.setValue(Integer.valueOf(8100));
      run(set);
      get = new GetPropertyTag();
      get.setServer("default");
      get.setType("java.lang.Integer");
      assertEquals(Integer.valueOf(8100), get(get, "Port"));
      get = new GetPropertyTag();
      get.setServer("default");
      get.setService("JRunServer");
      assertEquals("8100", get(get, "Port"));

      // With no server and an unset name, the tag stores its default none.
      get = new GetPropertyTag();
      get.setDefault("none");
      assertEquals("none", get(get, "unset"));
   }

   @Test
   public void errorsAreKeptUnderTheErrorIdOrThrown() throws Exception {
      // error is filled with stale beforehand so the test can see each tag replace it.
      page.setAttribute("error", "stale");
      GetPropertyTag get = new GetPropertyTag();
      get.setServer("default");
      get.setErrorId("error");
      // With an error id, a missing attribute stores null as the value and the
      // AttributeNotFoundException under error instead of throwing.
      assertNull(get(get, "Missing"));
      assertTrue(page.getAttribute("error") instanceof AttributeNotFoundException);

      SetPropertyTag set = new SetPropertyTag();
      set.setServer("default");
      set.setName("Color");
      set.setValue("red");
      set.setErrorId("error");
      // A successful set clears error, so an earlier exception is not mistaken for a new one.
      run(set);
      assertNull(page.getAttribute("error"));

      // Without an error id, an unknown server surfaces as JspException.
      try {
         GetPropertyTag noServer = new GetPropertyTag();
         noServer.setServer("nosuch");
         get(noServer, "x");
         fail();
      }
      catch (JspException exc) {
      }
   }

   @Test
   public void offlinePropertiesOfServicesJndiAndTheJvm() throws Exception {
      // Three offline stores follow: a service property with no service given, later read back as
      // JRunServer's; a JNDI property; and a JVM property with no server at all.
      SetOfflinePropertyTag set = new SetOfflinePropertyTag();
      set.setServer("default");
      set.setName("ProductName");
      set.setValue("Offline");
      run(set);
      set = new SetOfflinePropertyTag();
      set.setServer("default");
      set.setJndiProperty(true);
      set.setName("java.naming.provider.url");
      set.setValue("localhost:2910");
      run(set);
      set = new SetOfflinePropertyTag();
      set.setJvmProperty(true);
      set.setName("java.args");
      set.setValue("-Xmx1g");
      run(set);

      Server server = config().getServer("default");
      assertEquals("Offline", server.getOfflineServiceProperty("JRunServer", "ProductName"));
      assertEquals("localhost:2910", server.getOfflineJNDIProperty("java.naming.provider.url"));
      GetOfflinePropertyTag get = new GetOfflinePropertyTag();
      get.setJvmProperty(true);
      get.setName("java.args");
      get.setId("value");
      run(get);
      assertEquals("-Xmx1g", page.getAttribute("value"));

      // Two values for one multi-valued property, expected back in the order added.
      for (String value : new String[] { "a@x", "b@x" }) {
         AddOfflinePropertyValueTag add = new AddOfflinePropertyValueTag();
         add.setServer("default");
         add.setService("MailService");
         add.setName("To");
         add.setValue(value);
         run(add);
      }
      GetOfflinePropertyValuesTag values = new GetOfflinePropertyValuesTag();
      values.setServer("default");
      values.setService("MailService");
      values.setName("To");
      values.setId("values");
      run(values);
      assertEquals(Arrays.asList("a@x", "b@x"), page.getAttribute("values"));

      // Removing all values leaves an empty list rather than null.
      RemoveAllOfflinePropertyValuesTag removeAll = new RemoveAllOfflinePropertyValuesTag();
      removeAll.setServer("default");
      removeAll.setService("MailService");
      removeAll.setName("To");
      run(removeAll);
      assertEquals(Collections.emptyList(), server.getOfflineServicePropertyValues("MailService", "To"));
   }

   @Test
   public void offlinePropertiesWithoutServerAreThoseOfTheConsoleAdminService() throws Exception {
      // With server admin, ProductName is found in admin's offline settings, so the default none
      // is not used.
      GetOfflinePropertyTag get = new GetOfflinePropertyTag();
      get.setServer("admin");
      get.setName("ProductName");
      get.setDefault("none");
      get.setId("value");
      run(get);
      assertEquals("Stand-in Application Server", page.getAttribute("value"));

      // Without a server the test expects no offline ProductName, so the default none is stored.
      get = new GetOfflinePropertyTag();
      get.setName("ProductName");
      get.setDefault("none");
      get.setId("value");
      run(get);
      assertEquals("none", page.getAttribute("value"));
   }

   @Test
   public void serverObjectsAreListed() throws Exception {
      // Empty archives are created, then default is stopped and started again, so the listings
      // below are expected to include them.
      Files.createFile(file("servers/default/orders.jar").toPath());
      Files.createFile(file("servers/default/shop.ear").toPath());
      Files.createFile(file("servers/default/mail.rar").toPath());
      config().getJRunAdminService().stopServer("default");
      startServer("default");

      // hello.war is expected as the only webapp; each new archive gives exactly one entry of its
      // kind.
      List webapps = list("default", "webapp");
      assertEquals(Arrays.asList("DefaultDomain:type=war,name=hello.war"), webapps);
      assertEquals(1, list("default", "ejbjar").size());
      assertEquals(1, list("default", "ear").size());
      assertEquals(1, list("default", "rar").size());
      GetPropertyTag get = new GetPropertyTag();
      get.setServer("default");
      // The object name from the webapp listing selects the MBean whose Name attribute is read.
      get.setWebapp((String)webapps.get(0));
      assertEquals("hello.war", get(get, "Name"));

      // An mbean listing filtered by class name; with an id set, the tag stores the match and
      // evaluates its body.
      ObjectsTag mbeans = new ObjectsTag();
      mbeans.setServer("default");
      mbeans.setType("mbean");
      mbeans.setClassname("solberel.kernel.DeployerService");
      mbeans.setId("mbean");
      assertEquals(ObjectsTag.EVAL_BODY_BUFFERED, run(mbeans));
      assertEquals("DefaultDomain:service=DeployerService", page.getAttribute("mbean"));
   }

   @Test
   public void dataSourcesAreCreatedListedAndRemoved() throws Exception {
      // The driver and url parameters create data source orders; its url reads back through the
      // data source selector.
      AddTag add = new AddTag();
      add.setServer("default");
      add.setDataSource("orders");
      run(add, "driver", "org.postgresql.Driver", "url", "jdbc:postgresql://localhost/orders");
      assertEquals(Arrays.asList("orders"), list("default", "data_source"));
      GetPropertyTag get = new GetPropertyTag();
      get.setServer("default");
      get.setDataSource("orders");
      assertEquals("jdbc:postgresql://localhost/orders", get(get, "url"));

      // Adding orders a second time is refused with IllegalArgumentException, which is caught
      // under error.
      add = new AddTag();
      add.setServer("default");
      add.setDataSource("orders");
      add.setErrorId("error");
      run(add, "url", "jdbc:x");
      assertTrue(page.getAttribute("error") instanceof IllegalArgumentException);

      // After removal the data_source listing is empty.
      RemoveTag remove = new RemoveTag();
      remove.setServer("default");
      remove.setDataSource("orders");
      run(remove);
      assertEquals(Collections.emptyList(), list("default", "data_source"));
   }

   @Test
   public void servicesAreCreatedWithTheirParameters() throws Exception {
      // The service is created under DefaultDomain with Host and Port as attributes, then found by
      // class name as DefaultDomain:service=MailService.
      AddTag add = new AddTag();
      add.setServer("default");
      add.setService("MailService");
      add.setParentService("DefaultDomain");
      add.setClassname("solberel.mail.MailService");
      run(add, "Host", "mail.example", "Port", "25");

      GetPropertyTag get = new GetPropertyTag();
      get.setServer("default");
      get.setService("MailService");
      assertEquals("mail.example", get(get, "Host"));
      ObjectsTag mbeans = new ObjectsTag();
      mbeans.setServer("default");
      mbeans.setType("mbean");
      mbeans.setClassname("solberel.mail.MailService");
      assertEquals(Arrays.asList("DefaultDomain:service=MailService"), list(mbeans));
   }

   @Test
   public void addChecksItsParameters() throws Exception {
      // Each set must be refused for r1: a port without a host, a host without a port, a serverdir
      // together with host and port, and a port that is not a number.
      String[][] refused = {
         { "port", "2950" },
         { "host", "127.0.0.3" },
         { "host", "127.0.0.3", "port", "2950", "serverdir", "servers/x" },
         { "host", "127.0.0.3", "port", "many" },
      };
      for (String[] parameters : refused) {
         AddTag add = new AddTag();
         add.setServer("r1");
         add.setErrorId("error");
         run(add, parameters);
         assertTrue(page.getAttribute("error") instanceof IllegalArgumentException);
      }
      // With only an error id set, the tag has nothing to add and reports
      // UnsupportedOperationException; none of the refused calls may have registered r1.
      AddTag add = new AddTag();
      add.setErrorId("error");
      run(add);
      assertTrue(page.getAttribute("error") instanceof UnsupportedOperationException);
      assertEquals(Collections.emptyList(), config().getRemoteServers());
   }

   @Test
   public void serverStateTags() throws Exception {
      // r1 is expected not to answer, so available true skips the body, while the same tag without
      // that setter evaluates it.
      config().registerRemoteServer("r1", "default", "127.0.0.3", 2950);
      StatusTag status = new StatusTag();
      status.setServer("r1");
      status.setAvailable(true);
      assertEquals(Tag.SKIP_BODY, run(status));
      status = new StatusTag();
      status.setServer("r1");
      assertEquals(StatusTag.EVAL_BODY_BUFFERED, run(status));
      // With no name set, value true is expected to skip the body.
      IsRemoteServerTag isRemote = new IsRemoteServerTag();
      isRemote.setValue(true);
      assertEquals(Tag.SKIP_BODY, run(isRemote));

      GetServerTag getServer = new GetServerTag();
      getServer.setName("r1");
      getServer.setId("server");
      run(getServer);
      assertEquals("r1", ((Server)page.getAttribute("server")).getName());
      GetConfigurationTag getConfiguration = new GetConfigurationTag();
      getConfiguration.setId("config");
      run(getConfiguration);
      assertTrue(page.getAttribute("config") instanceof JMCConfiguration);

      // For admin's host only default is listed, so the named server itself is left out.
      GetServersOnHostTag onHost = new GetServersOnHostTag();
      onHost.setServer("admin");
      onHost.setId("servers");
      run(onHost);
      assertEquals(Arrays.asList("default"), page.getAttribute("servers"));
      // Once default is stopped, active and oneOnly on localhost leave just admin.
      config().getJRunAdminService().stopServer("default");
      onHost = new GetServersOnHostTag();
      onHost.setHost("localhost");
      onHost.setActive(true);
      onHost.setOneOnly(true);
      onHost.setId("servers");
      run(onHost);
      assertEquals(Arrays.asList("admin"), page.getAttribute("servers"));
   }

   @Test
   public void checkServerReportsReadOnlyFilesAndAMissingFolder() throws Exception {
      // Only jndi.properties is made read-only, so it must be the single file reported.
      File jndi = file("servers/default/SERVER-INF/jndi.properties");
      jndi.setWritable(false);
      CheckServerTag check = new CheckServerTag();
      check.setServer("default");
      check.setReadOnlyFilesId("readOnly");
      check.setDirectoryExistsId("exists");
      run(check);
      assertEquals(Arrays.asList(jndi.getPath()), page.getAttribute("readOnly"));
      assertEquals(Boolean.TRUE, page.getAttribute("exists"));

      // gone is registered without creating its folder; the same tag is run again with only the
      // server changed and must report no files and exists false.
      config().getJRunAdminService().addServer("gone", "servers/gone");
      check.setServer("gone");
      run(check);
      assertEquals(Collections.emptyList(), page.getAttribute("readOnly"));
      assertEquals(Boolean.FALSE, page.getAttribute("exists"));
   }

   @Test
   public void nestedContextsNameTheObjectOfTheInnerTags() throws Exception {
      // The service Inner is created on both admin and default with a Where attribute naming its
      // server, so each read shows which server answered.
      AddTag add = new AddTag();
      add.setServer("admin");
      add.setService("Inner");
      add.setParentService("DefaultDomain");
      add.setClassname("solberel.Inner");
      run(add, "Where", "admin");
      add = new AddTag();
      add.setServer("default");
      add.setService("Inner");
      add.setParentService("DefaultDomain");
      add.setClassname("solberel.Inner");
      run(add, "Where", "default");

      // outer names admin and inner names only the service, so a get inside inner resolves Inner
      // on admin through outer.
      ContextTag outer = new ContextTag();
      outer.setServer("admin");
      outer.setPageContext(page);
      ContextTag inner = new ContextTag();
      inner.setService("Inner");
      inner.setParent(outer);
      GetPropertyTag get = new GetPropertyTag();
      get.setParent(inner);
      assertEquals("admin", get(get, "Where"));

      // Once inner names default itself, it overrides outer's server.
      inner.setServer("default");
      get = new GetPropertyTag();
      get.setParent(inner);
      assertEquals("default", get(get, "Where"));
      // A get directly under outer reads admin's own ProductName.
      get = new GetPropertyTag();
      get.setParent(outer);
      assertEquals("Stand-in Application Server", get(get, "ProductName"));
   }

   @Test
   public void filesAreListedFoldersFirstWithTheEscapedParent() throws Exception {
      // A folder whose name holds an apostrophe, containing the folders b and D and the files
      // A.txt and c.txt.
      File folder = file("servers/default/it's");
      new File(folder, "b").mkdirs();
      Files.createFile(new File(folder, "A.txt").toPath());
      Files.createFile(new File(folder, "c.txt").toPath());
      new File(folder, "D").mkdirs();

      // The path names the file c.txt, so its folder is listed: folders before files,
      // case-insensitively ordered (b, D, A.txt, c.txt), and parent is the folder above,
      // servers/default.
      ListFilesTag listFiles = new ListFilesTag();
      listFiles.setServer("default");
      listFiles.setPath("it's/c.txt");
      listFiles.setId("files");
      listFiles.setParentDirId("parent");
      run(listFiles);
      FileInfo[] files = (FileInfo[])page.getAttribute("files");
      String[] names = new String[files.length];
      for (int i = 0; i < files.length; i++)
         names[i] = files[i].name;
      assertEquals(Arrays.asList("b", "D", "A.txt", "c.txt"), Arrays.asList(names));
      assertTrue(files[0].isDirectory && !files[2].isDirectory);
      assertEquals(file("servers/default").getPath(), page.getAttribute("parent"));

      // A folder path lists that folder itself, and parent is the apostrophe folder with each
      // apostrophe preceded by a backslash.
      listFiles.setPath("it's/b");
      run(listFiles);
      assertEquals(folder.getPath().replace("'", "\\'"), page.getAttribute("parent"));

      // A null path lists the file system roots, one entry each, with no parent folder.
      listFiles.setPath(null);
      run(listFiles);
      assertEquals(File.listRoots().length, ((FileInfo[])page.getAttribute("files")).length);
      assertEquals("", page.getAttribute("parent"));
   }
}
