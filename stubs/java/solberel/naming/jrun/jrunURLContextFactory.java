// Stand-in for the application server kernel's "jrun:" URL naming (the real kernel cannot be had).
package solberel.naming.jrun;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.spi.ObjectFactory;

import solberel.kernel.JRun;
import solberel.kernel.agents.JRunAdminService;
import solberel.naming.JRunContextFactory;

/**
 * Found through the java.naming.factory.url.pkgs system property: answers
 * "jrun:service/JRunAdminService" with the admin service of the server this JVM runs, without a
 * login.
 */
public class jrunURLContextFactory implements ObjectFactory {

   public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) {
      return JRunContextFactory.context(lookupName -> {
         if (!lookupName.equals("jrun:service/JRunAdminService"))
            throw new NameNotFoundException(lookupName);
         return JRunAdminService.getRunningServer(JRun.getServerName());
      });
   }
}
