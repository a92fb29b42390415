/*
 * Checked exception naming the server whose naming lookup was refused for security reasons. It
 * keeps the original naming exception so the localized message can include it.
 */
package solberel.jmc.management;

import javax.naming.NamingSecurityException;

import solberel.util.RB;

public class ServerSecurityException extends Exception
{
	private String server;
	private Exception rootException;

	public ServerSecurityException(String server, NamingSecurityException ex)
	{
		this.server = server;
		this.rootException = ex;
	}

	public String getServer()
	{
		return this.server;
	}

	public String getMessage()
	{
		// Builds the message on each call from the "ServerSecurityException" resource key, with
		// the server name and the original exception as arguments.
		return RB.getString(this, "ServerSecurityException", this.server, this.rootException);
	}
}
