/*
 * Describes one remote server by an entry name, a server name, a host and a port. Only the port
 * has a setter, so it is the only value that can change after construction.
 */
package solberel.jmc.metadata;

import solberel.xml.XMLMetaData;

public class RemoteServerMetaData
    extends XMLMetaData
{
    private String name;
    private String serverName;
    private String host;
    private int port;

    public RemoteServerMetaData()
    {
    }

    public RemoteServerMetaData( XMLMetaData parent,
                                 String name,
                                 String serverName,
                                 String host,
                                 int port )
    {
        super( parent );
        this.name = name;
        this.serverName = serverName;
        this.host = host;
        this.port = port;
        // sync() follows all four assignments, so it works on the final values.
        sync();
    }

    public String getName()
    {
        return name;
    }

    public String getServerName()
    {
        return serverName;

    }

    public String getHost()
    {
        return host;

    }

    public int getPort()
    {
        return port;

    }

    public void setPort( int port )
    {
        this.port = port;
        // Each port change calls sync() again after the assignment.
        sync();
    }
}
