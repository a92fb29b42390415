package solberel.jmc.management;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import solberel.jmc.management.tags.ObjectsTag;
import solberel.jmc.management.tags.ParameterTag;

/**
 * Runs each test on a fresh copy of the stand-in installation, in a session logged in as
 * admin/admin, with a page context for the tags.
 */
public abstract class ConsoleTestCase {

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   protected File home;
   protected MockHttpSession session;
   protected MockPageContext page;

   @Before
   public void setUpInstallation() throws Exception {
      // Each test gets its own copy of stubs/home, so tests can change files freely. The source
      // path is relative to the working directory.
      home = folder.newFolder("home");
      Path source = new File("stubs/home").toPath();
      try (Stream<Path> paths = Files.walk(source)) {
         // Files.walk yields a directory before its contents, so each directory exists before
         // files are copied into it. The root is skipped because home already exists.
         for (Path path : (Iterable<Path>)paths::iterator)
            if (!path.equals(source))
               Files.copy(path, home.toPath().resolve(source.relativize(path).toString()));
      }
      // These properties must be set before the first config() call, which reads them to find the
      // installation and the server JMC runs in.
      System.setProperty("jrun.home", home.getPath());
      System.setProperty("jrun.server.name", "admin");
      session = new MockHttpSession();
      config().setDefaultCredentials("admin", "admin");
      page = pageContext(session);
   }

   protected JMCConfiguration config() throws Exception {
      return JMCConfiguration.getInstance(session);
   }

   protected static MockPageContext pageContext(MockHttpSession session) {
      MockHttpServletRequest request = new MockHttpServletRequest();
      request.setSession(session);
      return new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse());
   }

   /** A file of the installation. */
   protected File file(String path) {
      return new File(home, path);
   }

   /**
    * Runs a tag on the page as the container does, with nested parameter tags given as name and
    * value pairs; returns what doStartTag returned.
    */
   protected int run(Tag tag, String... parameters) throws JspException {
      tag.setPageContext(page);
      int result = tag.doStartTag();
      // Parameters come in name/value pairs, e.g. run(tag, "a", "1") adds a=1; an odd count throws
      // ArrayIndexOutOfBoundsException. They are added between doStartTag and doEndTag, as a
      // container does for nested tags.
      for (int i = 0; i < parameters.length; i += 2) {
         ParameterTag parameter = new ParameterTag();
         parameter.setPageContext(page);
         parameter.setParent(tag);
         parameter.setName(parameters[i]);
         parameter.setValue(parameters[i + 1]);
         parameter.doStartTag();
      }
      tag.doEndTag();
      return result;
   }

   /** Runs an objects tag and returns the list it stores under its collectionId. */
   protected List list(ObjectsTag objects) throws JspException {
      objects.setCollectionId("list");
      run(objects);
      return (List)page.getAttribute("list");
   }

   protected void startServer(String name) throws Exception {
      config().getJRunAdminService().startServer(name);
   }
}
