/*
 * Holds one cluster's domain name and finds its servers by name. No method in this class assigns
 * the server list; it is only read, and it is matched against each entry's getName.
 */
package solberel.jmc.metadata;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import solberel.xml.XMLMetaData;

/**
 * Cluster entry keyed by domain name; its server list stays null until something fills it, and
 * getServers then gives an empty list.
 */
public class ClusterMetaData
    extends XMLMetaData
{
    private String domainName;

    private List serverMetaData;

    public ClusterMetaData()
    {
    }

    public ClusterMetaData( XMLMetaData parent,
                            String domainName )
    {
        super( parent );
        this.domainName = domainName;
        // sync() runs only after domainName is assigned, so it sees the new value. The no-argument
        // constructor never calls it.
        sync();
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName( String name )
    {
        domainName = name;
    }

    public List getServers()
    {
        if( serverMetaData != null )
            return Collections.unmodifiableList( serverMetaData );
        return Collections.EMPTY_LIST;
    }

    public ServerMetaData getServer( String name )
    {
        if( serverMetaData != null )
        {
            Iterator it = serverMetaData.iterator();
            while( it.hasNext() )
            {
                ServerMetaData server = ( ServerMetaData )it.next();
                // The scan returns the first match in list order, so a later duplicate name is
                // never returned.
                if( server.getName().equals( name ) )
                    return server;
            }
        }
        return null;
    }


}
