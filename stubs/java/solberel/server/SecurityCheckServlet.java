// Stand-in for the application server's form login check (the real server cannot be had).
package solberel.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import solberel.kernel.JRun;
import solberel.kernel.agents.JRunAdminService;

/**
 * Checks j_username and j_password against the users.properties of the server the console runs
 * in: accepted, the browser goes to the context root; refused, 403.
 */
@WebServlet("/j_security_check")
public class SecurityCheckServlet extends HttpServlet {

   protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
      boolean accepted;
      try {
         accepted = JRunAdminService.getRunningServer(JRun.getServerName())
            .accepts(request.getParameter("j_username"), request.getParameter("j_password"));
      }
      catch (Exception exc) {
         throw new ServletException(exc);
      }
      if (accepted)
         response.sendRedirect(request.getContextPath() + "/");
      else
         response.sendError(HttpServletResponse.SC_FORBIDDEN);
   }
}
