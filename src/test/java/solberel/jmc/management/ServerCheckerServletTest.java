/*
 * Drives ServerCheckerServlet through its service method with mock requests whose path info starts
 * with a server name, and checks the URL it forwards to. The configured pages map each server
 * state to a page: running, offline, unknown, missing directory, unreachable host or refused
 * login. Each page gets the server as a server query parameter. Tests run in the admin/admin
 * session from ConsoleTestCase unless they pass a new session, which lacks those default
 * credentials. One test then posts to ServerAuthenticationServlet to show that a login returns to
 * the page it interrupted.
 */
package solberel.jmc.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

/**
 * The page ServerCheckerServlet forwards a server's path to.
 */
public class ServerCheckerServletTest extends ConsoleTestCase {

   private ServerCheckerServlet servlet;
   private MockHttpServletResponse response;

   @Before
   public void setUpServlet() throws Exception {
      MockServletConfig config = new MockServletConfig();
      config.addInitParameter("defaultContentPage", "/content.jsp");
      config.addInitParameter("offlineServerPage", "/offline.jsp");
      config.addInitParameter("nonexistentServerDirPage", "/noserverdir.jsp");
      config.addInitParameter("nonexistentServerPage", "/noserver.jsp");
      config.addInitParameter("uncontactableServerPage", "/uncontactable.jsp");
      config.addInitParameter("serverAuthenticationPage", "/serverlogin.jsp");
      config.addInitParameter("hostAuthenticationPage", "/hostlogin.jsp");
      // Going by the tests below, the wildcard entry lets any page under /settings/ through while
      // the server is offline, and the second entry names a single such page.
      config.addInitParameter("offlineAdministrationPage1", "/settings/*.jsp");
      config.addInitParameter("offlineAdministrationPage2", "/jvm.jsp");
      servlet = new ServerCheckerServlet();
      servlet.init(config);
   }

   private String forward(String path) throws Exception {
      return forward(session, path);
   }

   private String forward(MockHttpSession session, String path) throws Exception {
      // Path info is set separately, since the mock request does not derive it from the URI.
      MockHttpServletRequest request = new MockHttpServletRequest("GET", "/server" + path);
      request.setPathInfo(path);
      request.setSession(session);
      response = new MockHttpServletResponse();
      servlet.service(request, response);
      // A null result means the servlet forwarded nowhere, for instance after sending an error.
      return response.getForwardedUrl();
   }

   @Test
   public void forwardsARunningServerToItsPageWithTheServerName() throws Exception {
      // With no page after the name, defaultContentPage is used; a page after the name is
      // forwarded to as given, with server=admin added.
      assertEquals("/content.jsp?server=admin", forward("/admin"));
      assertEquals("/apps.jsp?server=admin", forward("/admin/apps.jsp"));
   }

   @Test
   public void forwardsEachUnavailableServerToItsStatusPage() throws Exception {
      config().registerRemoteServer("far", "default", "127.0.0.3", 2950);
      config().getJRunAdminService().addServer("gone", "servers/gone");
      config().registerRemoteServer("adm", "admin", "127.0.0.1", 2902);

      // default exists but was never started, so it gets the offline page, while nosuch is not
      // known at all.
      assertEquals("/offline.jsp?server=default", forward("/default/apps.jsp"));
      assertEquals("/noserver.jsp?server=nosuch", forward("/nosuch"));
      assertEquals("/noserverdir.jsp?server=gone", forward("/gone"));
      assertEquals("/uncontactable.jsp?server=far", forward("/far"));

      // Without credentials, the running local admin server refuses the login and the server login
      // page follows; the remote registration adm gets the host login page instead.
      MockHttpSession loggedOut = new MockHttpSession();
      assertEquals("/serverlogin.jsp?server=admin", forward(loggedOut, "/admin/apps.jsp"));
      assertEquals("/hostlogin.jsp?server=adm", forward(loggedOut, "/adm"));
   }

   @Test
   public void serverLoginReturnsToThePageTheLoginInterrupted() throws Exception {
      MockHttpSession loggedOut = new MockHttpSession();
      // The redirect checked below shows that this forward kept /apps.jsp in the session as the
      // interrupted page.
      assertEquals("/serverlogin.jsp?server=admin", forward(loggedOut, "/admin/apps.jsp"));

      MockHttpServletRequest login = new MockHttpServletRequest("POST", "/ServerAuthenticationServlet");
      login.setSession(loggedOut);
      login.addParameter("server", "admin");
      login.addParameter("j_username", "admin");
      login.addParameter("j_password", "admin");
      MockHttpServletResponse loginResponse = new MockHttpServletResponse();
      new ServerAuthenticationServlet().service(login, loginResponse);

      // The mock's context path is empty, so the redirect is /server, the encoded name and the
      // kept page.
      assertEquals("/server/admin/apps.jsp", loginResponse.getRedirectedUrl());
      // The credentials stored by the login now let the same session through to the page.
      assertEquals("/apps.jsp?server=admin", forward(loggedOut, "/admin/apps.jsp"));
   }

   @Test
   public void offlineAdministrationPagesSkipTheRunningCheck() throws Exception {
      // jvm.jsp and pages under /settings/ are forwarded although default is offline; settings.jsp
      // matches neither entry and gets the offline page.
      assertEquals("/jvm.jsp?server=default", forward("/default/jvm.jsp"));
      assertEquals("/settings/jndi.jsp?server=default", forward("/default/settings/jndi.jsp"));
      assertEquals("/offline.jsp?server=default", forward("/default/settings.jsp"));
      // still checked for an administration connection
      config().getJRunAdminService().addServer("gone", "servers/gone");
      assertEquals("/noserverdir.jsp?server=gone", forward("/gone/jvm.jsp"));
   }

   @Test
   public void aPageWithAQueryGetsTheServerNameAfterAnAmpersand() throws Exception {
      MockServletConfig config = new MockServletConfig();
      config.addInitParameter("defaultContentPage", "/content.jsp?tab=apps");
      servlet = new ServerCheckerServlet();
      servlet.init(config);

      // The page URL already has a query, so the server parameter is joined with an ampersand.
      assertEquals("/content.jsp?tab=apps&server=admin", forward("/admin"));
   }

   @Test
   public void aPathWithoutServerNameOrToAProtectedPageIsNotFound() throws Exception {
      // An empty server name, or a WEB-INF or META-INF path in upper or lower case, even after an
      // empty segment, gets a 404 and no forward.
      assertEquals(null, forward("/"));
      assertEquals(404, response.getStatus());
      assertEquals(null, forward("//apps.jsp"));
      assertEquals(404, response.getStatus());
      assertEquals(null, forward("/admin/WEB-INF/web.xml"));
      assertEquals(404, response.getStatus());
      assertEquals(null, forward("/admin//meta-inf/"));
      assertEquals(404, response.getStatus());
   }

   @Test
   public void aRemoteServerRegisteredAtAnotherPortGetsItsJNDIPort() throws Exception {
      // near names default on the local host, registered at port 2999.
      config().registerRemoteServer("near", "default", "127.0.0.1", 2999);

      // While default is stopped, near shows as offline.
      assertEquals("/offline.jsp?server=near", forward("/near"));
      startServer("default");
      // A configuration from a new session is used, so the check depends on near's stored
      // registration rather than on this session's objects.
      assertTrue(JMCConfiguration.getInstance(new MockHttpSession()).getServer("near").isRunning());
   }
}
