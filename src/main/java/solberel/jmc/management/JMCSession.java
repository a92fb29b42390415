package solberel.jmc.management;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet stores the login credentials in the session and passes them on
 * to the security check.
 */
public class JMCSession extends HttpServlet {

   protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

      // Either parameter may be null; it is stored as given.
      String username = request.getParameter("j_username");
      String password = request.getParameter("j_password");

      // set login credentials
      try {
         JMCConfiguration config = JMCConfiguration.getInstance(request.getSession());
         // Credentials are kept in the session before container authentication, so later server
         // connections can reuse them.
         config.setDefaultCredentials(username, password);
      }
      catch (Exception exc) {
         // On failure the request is not forwarded to the security check, so no login happens.
         exc.printStackTrace();
         response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         return;
      }
      
      // forward to security check
      request.getRequestDispatcher("j_security_check").forward(request, response);
   }
}
