package solberel.jmc.management;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import solberel.util.GeneralizedURLEncoder;

/**
 * Takes the login posted for a server, keeps it as that server's credentials and sends the
 * browser back, through the ServerCheckerServlet, to the page the login interrupted.
 */
public class ServerAuthenticationServlet extends HttpServlet {

   /**
    * The page a login interrupted is kept in the session under this key.
    */
   private static final String REQUESTED_URL = "jrun.jmc.RequestedURL";

   /**
    * Keeps the page that a server login interrupted.
    */
   public static void setRequestedURL(HttpSession session, String url) {
      session.setAttribute(REQUESTED_URL, url);
   }

   protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

      // The credentials go on the Server object held in this session's configuration. Any failure,
      // such as an unknown server name, answers 500 and skips the redirect.
      String serverName = request.getParameter("server");
      try {
         JMCConfiguration config = JMCConfiguration.getInstance(request.getSession());
         config.getServer(serverName).setCredentials(
            new Credentials(request.getParameter("j_username"), request.getParameter("j_password")));
      }
      catch (Exception exc) {
         exc.printStackTrace();
         response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         return;
      }

      // The kept page starts with '/', as ServerCheckerServlet takes it from the path.
      String page = (String)request.getSession().getAttribute(REQUESTED_URL);
      // E.g. server "admin" with kept page "/apps.jsp" redirects to
      // "<context>/server/admin/apps.jsp". With no kept page, the redirect goes to the server's
      // default page.
      response.sendRedirect(request.getContextPath() + "/server/"
         + GeneralizedURLEncoder.encode(serverName) + (page == null ? "" : page));
   }
}
