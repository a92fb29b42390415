/*
 * Holds a user name and password for a server login; Server adds them to its JNDI lookup only when
 * both are non-null.
 */
package solberel.jmc.management;

/**
 * Login information for connecting to a server.
 */
public class Credentials {

   private String username;
   private String password;

   public Credentials(String username, String password) {
      this.username = username;
      this.password = password;
   }

   public String getUsername() {
      return username;
   }

   public String getPassword() {
      return password;
   }
}
