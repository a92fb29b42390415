/*
 * Drives the configuration tags against the console's JMCConfiguration. It covers console settings
 * stored and read back, and clusters, remote servers and local servers being added, listed and
 * removed. It also covers the IllegalArgumentException refusals for duplicate or unknown names.
 * Each step builds a new tag, sets its attributes and runs it through the inherited run helper.
 * The outcome is then checked either through another tag writing a page attribute or directly on
 * config(). Some checks read through a new MockHttpSession, so the asserted state must not be held
 * only in the session the tags ran in.
 */
package solberel.jmc.management.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import solberel.jmc.management.ConsoleTestCase;
import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.NoSuchServerException;

/**
 * The console settings, clusters, remote and local servers, through the tags.
 */
public class ConfigurationTagsTest extends ConsoleTestCase {

   /**
    * Lists one cluster's server names by running an ObjectsTag of type server restricted to that
    * cluster; an emptied cluster is expected to give an empty list, not an error.
    */
   private List clusterServers(String cluster) throws Exception {
      ObjectsTag objects = new ObjectsTag();
      objects.setCluster(cluster);
      objects.setType("server");
      return list(objects);
   }

   /**
    * Runs the given RemoveTag for one server; removeDirectory true also deletes the server's
    * folder, as the folder checks after the local server removals confirm.
    */
   private void remove(RemoveTag remove, String server, boolean removeDirectory) throws Exception {
      remove.setServer(server);
      remove.setRemoveDirectory(removeDirectory);
      run(remove);
   }

   @Test
   public void consoleSettingsAreKeptInJmcXml() throws Exception {
      SetPropertyTag set = new SetPropertyTag();
      set.setName("refresh");
      set.setValue("30");
      run(set);

      // A new page on a fresh session, so the read below can only give 30 if the refresh setting
      // was kept beyond the first session.
      page = pageContext(new MockHttpSession());
      GetPropertyTag get = new GetPropertyTag();
      get.setName("refresh");
      get.setId("value");
      run(get);
      assertEquals("30", page.getAttribute("value"));
   }

   @Test
   public void clustersAreRegisteredChangedListedAndUnregistered() throws Exception {
      // c1 gets admin through a parameter pair, while c2 is registered with no servers.
      AddTag add = new AddTag();
      add.setCluster("c1");
      run(add, "server", "admin");
      add = new AddTag();
      add.setCluster("c2");
      run(add);
      // Adding to c2 again with a server attribute puts default into the existing cluster instead
      // of being refused as a duplicate cluster.
      add = new AddTag();
      add.setCluster("c2");
      add.setServer("default");
      run(add);

      ObjectsTag objects = new ObjectsTag();
      objects.setType("cluster");
      // Clusters are expected in registration order, c1 before c2.
      assertEquals(Arrays.asList("c1", "c2"), list(objects));
      assertEquals(Arrays.asList("admin"), clusterServers("c1"));
      assertEquals(Arrays.asList("default"), clusterServers("c2"));

      // With both cluster and server set, only that member is dropped; c2 itself survives, as the
      // final getClusters result shows.
      RemoveTag remove = new RemoveTag();
      remove.setCluster("c2");
      remove.setServer("default");
      run(remove);
      assertEquals(Collections.emptyList(), clusterServers("c2"));

      // Without a server attribute the whole cluster c1 is unregistered.
      remove = new RemoveTag();
      remove.setCluster("c1");
      run(remove);
      assertEquals(Arrays.asList("c2"), JMCConfiguration.getInstance(new MockHttpSession()).getClusters());
   }

   @Test
   public void remoteServersAreRegisteredListedByHostAndUnregistered() throws Exception {
      AddTag add = new AddTag();
      add.setServer("r1");
      // A remote server is given host, port and servername as parameter pairs; its host then
      // follows localhost in getHosts.
      run(add, "host", "127.0.0.3", "port", "2950", "servername", "default");

      JMCConfiguration config = config();
      assertEquals(Arrays.asList("r1"), config.getRemoteServers());
      assertEquals("default", config.getServer("r1").getServerName());
      assertEquals(Arrays.asList("r1"), config.getServersOnHost("127.0.0.3"));
      assertEquals(Arrays.asList("localhost", "127.0.0.3"), config.getHosts());

      IsRemoteServerTag isRemote = new IsRemoteServerTag();
      isRemote.setName("r1");
      isRemote.setValue(true);
      // With value true the tag evaluates its body only when the named server is remote, which r1
      // is.
      assertEquals(IsRemoteServerTag.EVAL_BODY_BUFFERED, run(isRemote));

      RemoveTag remove = new RemoveTag();
      remove.setServer("r1");
      run(remove);
      assertEquals(Collections.emptyList(), JMCConfiguration.getInstance(new MockHttpSession()).getRemoteServers());
   }

   @Test
   public void localServersAreAddedOrCreatedAndRemovedWithOrWithoutTheirFolder() throws Exception {
      AddTag add = new AddTag();
      add.setServer("new1");
      // initializefiles true makes new1 a new server with its own files; copy instead registers
      // the existing default folder under a second name.
      run(add, "host", "localhost", "serverdir", "servers/new1", "initializefiles", "true");
      add = new AddTag();
      add.setServer("copy");
      run(add, "host", "localhost", "serverdir", file("servers/default").getPath());

      // Local servers are expected as admin and default first, then the added ones in order.
      assertEquals(Arrays.asList("admin", "default", "new1", "copy"), config().getLocalServers());
      // new1 is expected to have been given its own JNDI provider URL, localhost:2909, when its
      // files were created.
      assertEquals("localhost:2909", config().getServer("new1").getOfflineJNDIProperty("java.naming.provider.url"));
      // Starting new1 shows that the created server is complete enough to run.
      config().getJRunAdminService().startServer("new1");
      assertTrue(config().getServer("new1").isRunning());

      // new1 loses its folder; copy is removed with false, which matters because its folder is
      // default's, still expected to exist below.
      remove(new RemoveTag(), "new1", true);
      remove(new RemoveTag(), "copy", false);
      assertEquals(Arrays.asList("admin", "default"), config().getLocalServers());
      assertFalse(file("servers/new1").exists());
      assertTrue(file("servers/default").exists());
   }

   @Test
   public void removingAServerLeavesClustersWithoutServersAlone() throws Exception {
      // Both local servers go into the cluster named both, so the non-clustered listing must be
      // empty.
      config().registerCluster("empty");
      config().registerCluster("both", Arrays.asList("admin", "default"));

      ObjectsTag objects = new ObjectsTag();
      objects.setType("server");
      objects.setNonClusteredOnly(true);
      assertEquals(Collections.emptyList(), list(objects));

      // Removing default takes it out of that cluster, but the cluster without servers must be
      // left in place.
      remove(new RemoveTag(), "default", false);
      assertEquals(Arrays.asList("admin"), clusterServers("both"));
      assertEquals(Collections.emptyList(), clusterServers("empty"));
   }

   @Test
   public void duplicateAndUnknownNamesAreRefused() throws Exception {
      JMCConfiguration config = config();
      config.registerCluster("c1", Arrays.asList("admin"));
      config.registerRemoteServer("r1", "default", "127.0.0.3", 2950);

      // Each call must throw IllegalArgumentException: a duplicate or unknown cluster, an unknown
      // member, a duplicate remote name even with another server and port, an unknown remote, a
      // duplicate or unknown local server, and a member already present or absent.
      assertRefused(() -> config.registerCluster("c1"));
      assertRefused(() -> config.registerCluster("c2", Arrays.asList("admin", "nosuch")));
      assertRefused(() -> config.getCluster("c2"));
      assertRefused(() -> config.unregisterCluster("c2"));
      assertRefused(() -> config.registerRemoteServer("r1", "admin", "127.0.0.3", 2951));
      assertRefused(() -> config.unregisterRemoteServer("r2"));
      assertRefused(() -> config.addLocalServer("default", "servers/default"));
      assertRefused(() -> config.removeLocalServer("nosuch", false));
      assertRefused(() -> config.getCluster("c1").addServer("admin"));
      assertRefused(() -> config.getCluster("c1").addServer("nosuch"));
      assertRefused(() -> config.getCluster("c1").removeServer("default"));
      // An unknown server name gives NoSuchServerException with this fixed message rather than an
      // IllegalArgumentException.
      try {
         config.getServer("nosuch");
         fail();
      }
      catch (NoSuchServerException exc) {
         assertEquals("There is no server named nosuch.", exc.getMessage());
      }
      // The refused calls must leave no trace: the attempt to register c2 with an unknown member
      // must not have created c2.
      assertEquals(Arrays.asList("c1"), config.getClusters());
   }

   /**
    * Lets a lambda that throws checked exceptions be handed to assertRefused.
    */
   private interface Call {
      void call() throws Exception;
   }

   /**
    * Passes only when the call throws IllegalArgumentException; fail() throws AssertionError,
    * which is not caught, and any other exception propagates, so both fail the test.
    */
   private static void assertRefused(Call call) throws Exception {
      try {
         call.call();
         fail();
      }
      catch (IllegalArgumentException exc) {
      }
   }
}
