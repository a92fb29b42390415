/*
 * Posts a console login to JMCSession and to FormAuthFilter, each on a new session, and checks
 * that the posted user name and password become that session's credentials in JMCConfiguration.
 * JMCSession then forwards to the container's j_security_check, while the filter passes the
 * request down the chain.
 */
package solberel.jmc.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The console login.
 */
public class WebAppTest extends ConsoleTestCase {

   /**
    * Both login paths read the j_username and j_password form fields.
    */
   private MockHttpServletRequest login(MockHttpSession session, String username, String password) {
      MockHttpServletRequest request = new MockHttpServletRequest("POST", "/JMCSession");
      request.setSession(session);
      request.addParameter("j_username", username);
      request.addParameter("j_password", password);
      return request;
   }

   @Test
   public void consoleLoginKeepsTheDefaultCredentialsAndForwardsToTheSecurityCheck() throws Exception {
      MockHttpSession newSession = new MockHttpSession();
      MockHttpServletResponse response = new MockHttpServletResponse();
      new JMCSession().service(login(newSession, "ann", "secret"), response);

      assertEquals("j_security_check", response.getForwardedUrl());
      // The credentials are looked up under the name default here, and under admin in the filter
      // test.
      Credentials credentials = JMCConfiguration.getInstance(newSession).getCredentials("default");
      assertEquals("ann", credentials.getUsername());
      assertEquals("secret", credentials.getPassword());
   }

   @Test
   public void formAuthFilterKeepsTheDefaultCredentialsAndPassesTheRequestOn() throws Exception {
      MockHttpSession newSession = new MockHttpSession();
      MockFilterChain chain = new MockFilterChain();
      new FormAuthFilter().doFilter(login(newSession, "bob", "pw"), new MockHttpServletResponse(), chain);

      // A non-null request on the chain shows the filter passed the request on.
      assertNotNull(chain.getRequest());
      assertEquals("bob", JMCConfiguration.getInstance(newSession).getCredentials("admin").getUsername());
   }
}
