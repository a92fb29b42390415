/*
 * Loads settings from a file into lists of remote servers, properties and clusters, and looks
 * entries up by name in each list. The constructor records the file as the source before it
 * imports anything, and it imports only when the file exists. A missing file therefore leaves all
 * three lists null. Unlike ClusterMetaData.getServers, these getters return null, not an empty
 * list, when a list is unset, so callers must check for null.
 */
package solberel.jmc.metadata;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import solberel.xml.MetaDataException;
import solberel.xml.XMLMetaData;

public class JmcSettingsMetaData
    extends XMLMetaData
{
    private List remoteServerMetaData;
    private List propertyMetaData;
    private List clusterMetaData;

    public JmcSettingsMetaData( File file )
        throws MetaDataException
    {
        setMetaDataSource( file );

        // importXML reads from getMetaDataSource() rather than from file, so setMetaDataSource
        // must be called before this line.
        if( file.exists() )
            importXML( getMetaDataSource() );
    }

    public List getRemoteServers()
    {
        if( remoteServerMetaData != null )
            return Collections.unmodifiableList( remoteServerMetaData );
        return null;
    }

    public RemoteServerMetaData getRemoteServer( String name )
        throws MetaDataException
    {
        if( remoteServerMetaData != null )
        {
            // The scan is linear and returns the first entry whose name equals the argument, so a
            // duplicate name shadows the later entries. It returns null when the list is null or
            // when no entry matches.
            Iterator it = remoteServerMetaData.iterator();
            while(it.hasNext())
            {
                RemoteServerMetaData svr = ( RemoteServerMetaData )it.next();
                if( svr.getName().equals( name ) )
                    return svr;
            }
        }
        return null;
    }

    public List getClusters()
    {
        if( clusterMetaData != null )
            return Collections.unmodifiableList( clusterMetaData );
        return null;
    }

    public ClusterMetaData getCluster( String name )
    {
        if( clusterMetaData != null )
        {
            Iterator it = clusterMetaData.iterator();
            while( it.hasNext() )
            {
                ClusterMetaData cluster = ( ClusterMetaData )it.next();
                // Clusters match on getDomainName, because they have no separate name field.
                if( cluster.getDomainName().equals( name ) )
                    return cluster;
            }
        }
        return null;
    }

    public List getProperties()
    {
        if( propertyMetaData != null )
            return Collections.unmodifiableList( propertyMetaData );
        return null;
    }

    public PropertyMetaData getProperty( String name )
    {
        if( propertyMetaData != null )
        {
            Iterator it = propertyMetaData.iterator();
            while( it.hasNext() )
            {
                PropertyMetaData prop = ( PropertyMetaData )it.next();
                if( prop.getName().equals( name ) )
                    return prop;
            }
        }
        return null;
    }

}
