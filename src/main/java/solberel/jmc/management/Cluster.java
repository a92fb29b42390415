package solberel.jmc.management;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solberel.jmc.metadata.ClusterMetaData;
import solberel.jmc.metadata.ServerMetaData;
import solberel.util.RB;
import solberel.xml.MetaDataException;

/**
 * This class provides a way to manage clusters in the JRun servers.  The
 * methods in this class allow clients to view the servers of the cluster,
 * as well as add and remove servers from a cluster configuration.  Each
 * change is written back through the cluster metadata.
 */
public class Cluster
{
	private JMCConfiguration configuration;
	private ClusterMetaData metadata;
	
	public Cluster( JMCConfiguration configuration, ClusterMetaData metadata )
	{
		this.configuration = configuration;
		this.metadata = metadata;
	}
	
	public JMCConfiguration getConfiguration()
	{
		return configuration;
	}
	
	public String getName()
	{
		// The cluster name is the metadata's domain name; setName changes it without exporting the
		// document.
		return metadata.getDomainName();
	}
	
	public void setName(String name)
	{
		metadata.setDomainName(name);
	}
	
	
	/**
	 * Get the names of all servers in this cluster.
	 * 
	 * @return list of the names of all servers in this cluster
	 */
	public List getServers() throws MetaDataException 
	{
		// A fresh list of names is built on each call; it is empty when the cluster has no
		// servers.
		List names = new ArrayList();
		Iterator iter = metadata.getServers().iterator();
		while (iter.hasNext())
		{
			ServerMetaData server = (ServerMetaData) iter.next();
			names.add(server.getName());
		}	
		return names;
	}
	
		
	/**
	 * Adds a server to this cluster and exports the cluster metadata.
	 * <p>
	 * If the server is already in the cluster, or is not a known server
	 * of the configuration, an exception is thrown.
	 * 
	 * @param serverName name of the server to add 
	 */
	public void addServer(String serverName) throws IOException, MetaDataException 
	{
		ServerMetaData server = metadata.getServer(serverName);
		
		// Both checks run before anything is created, so a rejected name leaves the metadata
		// unchanged.
		if (server != null)
		{
			throw new IllegalArgumentException(
				RB.getString(this, "Cluster.ServerAlreadyExistsInCluster",
					serverName, metadata.getDomainName()));
		}
		
		// The name must also be one of the servers known to the configuration.
		if (!getConfiguration().getServers().contains(serverName))
		{
			throw new IllegalArgumentException(
				RB.getString(this, "Cluster.NoSuchServer", serverName));
		}
			
		server = new ServerMetaData(metadata, serverName);
		// Export comes last, after the new server entry has been built.
		metadata.exportDocument();			
	}
	
	
	/**
	 * Removes the specified server from this cluster and exports the cluster metadata.  
	 * If the server is not in the cluster, an exception is thrown.
	 *
	 * @param serverName  name of the server to be removed from the cluster
	 */
	
	 public void removeServer(String serverName) throws MetaDataException
	 {
		ServerMetaData server = metadata.getServer(serverName);
		if (server == null)
		{
			throw new IllegalArgumentException(
				RB.getString(this, "Cluster.NoSuchServerInCluster",
					serverName, metadata.getDomainName()));
		}
		
		// The entry is removed before the export.
		server.remove();
		metadata.exportDocument();
	 }
}
