// Stand-in for the application server kernel's naming provider (the real kernel cannot be had):
// nothing goes on the network; it answers only for servers running in this JVM.
package solberel.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import solberel.kernel.agents.JRunAdminService;

/**
 * The initial context factory named in each server's jndi.properties. Its context looks up
 * "JRunAdminService": the admin service of the server running at the provider URL's port, on a
 * loopback host, that accepts the principal and credentials.
 */
public class JRunContextFactory implements InitialContextFactory {

   /** What a context answers to lookup. */
   public interface Lookup {
      Object lookup(String name) throws Exception;
   }

   public Context getInitialContext(final Hashtable environment) {
      return context(name -> {
         if (!name.equals("JRunAdminService"))
            throw new NameNotFoundException(name);
         String url = String.valueOf(environment.get(Context.PROVIDER_URL));
         String host = url.substring(0, Math.max(url.lastIndexOf(':'), 0));
         JRunAdminService admin = null;
         if (host.equals("localhost") || host.startsWith("127."))
            admin = JRunAdminService.getRunningServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
         if (admin == null)
            throw new CommunicationException("No server answers at " + url);
         if (!admin.accepts(environment.get(Context.SECURITY_PRINCIPAL), environment.get(Context.SECURITY_CREDENTIALS)))
            throw new AuthenticationException("Login refused at " + url);
         return admin;
      });
   }

   /** A context that answers lookup only; its other calls are not supported. */
   public static Context context(final Lookup lookup) {
      return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
         new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
               if (method.getName().equals("lookup")) {
                  try {
                     return lookup.lookup(args[0].toString());
                  }
                  catch (NamingException exc) {
                     throw exc;
                  }
                  catch (Exception exc) {
                     NamingException naming = new NamingException(exc.toString());
                     naming.setRootCause(exc);
                     throw naming;
                  }
               }
               if (method.getName().equals("close"))
                  return null;
               throw new OperationNotSupportedException(method.getName());
            }
         });
   }
}
