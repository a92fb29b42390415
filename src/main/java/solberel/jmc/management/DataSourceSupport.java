/*
 * Turns the database and driver choices a user picks into a JDBC driver class name and a
 * connection URL. The choices are localized labels read through RB when the class loads, and every
 * branch compares its input with those labels by equals, so callers must pass the same resolved
 * text. computeDriverClass picks the class from the database label and, for some databases, the
 * driver label. computeURL fills a MessageFormat pattern with host, port and database, then
 * appends vendor arguments after the separator chosen by computeSeparator.
 */
package solberel.jmc.management;

import java.text.MessageFormat;

import solberel.util.RB;

public class DataSourceSupport
{
	/**
	 * Each label is looked up once, during class initialization, so later locale changes do not
	 * alter these values or the comparisons that use them.
	 */
	public static final String _NOT_LISTED = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._NOT_LISTED");
	public static final String _CLOUDSCAPE = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._CLOUDSCAPE");
	public static final String _DB2 = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._DB2");
	public static final String _INFORMIX = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._INFORMIX");
	public static final String _INTERBASE = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._INTERBASE");
	public static final String _JDBC_ODBC_BRIDGE = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._JDBC_ODBC_BRIDGE");
	public static final String _SQL_SERVER = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._SQL_SERVER");
	public static final String _MYSQL = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._MYSQL");
	public static final String _ORACLE = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._ORACLE");
	public static final String _POINTBASE = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._POINTBASE");
	public static final String _POSTGRESQL = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._POSTGRESQL");
	public static final String _SYBASE = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._SYBASE");
		
	
	/*DB vendor specific ID's for Select values only*/
	public static final String _DB2_UDB_JRUN_DRIVER = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._DB2_UDB_JRUN_DRIVER");
	public static final String _DB2_OS390_JRUN_DRIVER = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._DB2_OS390_JRUN_DRIVER");
	public static final String _DB2_VENDOR = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._DB2_VENDOR");
	public static final String _ORACLE_JRUN_DRIVER = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._ORACLE_JRUN_DRIVER");
	public static final String _ORACLE_THIN_DRIVER = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._ORACLE_THIN_DRIVER");
	public static final String _ORACLE_OCI8_DRIVER = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._ORACLE_OCI8_DRIVER");	
	public static final String _SYBASE_JRUN_DRIVER = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._SYBASE_JRUN_DRIVER");
	public static final String _SYBASE_JCONNECT_42 = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._SYBASE_JCONNECT_42");
	public static final String _SYBASE_JCONNECT_52 = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._SYBASE_JCONNECT_52");		
	public static final String _POINTBASE_NETWORKED = 
		RB.getString(DataSourceSupport.class, "DataSourceSupport._POINTBASE_NETWORKED");	
	public static final String _POINTBASE_EMDEDDED =
		RB.getString(DataSourceSupport.class, "DataSourceSupport._POINTBASE_EMDEDDED");	
	public static final String _INFORMIX_JRUN_DRIVER =
		RB.getString(DataSourceSupport.class, "DataSourceSupport._INFORMIX_JRUN_DRIVER");
	public static final String _INFORMIX_VENDOR =
		RB.getString(DataSourceSupport.class, "DataSourceSupport._INFORMIX_VENDOR");
	

	/*DRIVER Classes for the respective databases*/
	final String _POINTBASE_DRIVER = "com.pointbase.jdbc.jdbcUniversalDriver";
	/**
	 * _JRUN_DRIVER serves the _SQL_SERVER branch in every case, and the _DB2, _INFORMIX, _ORACLE
	 * and _SYBASE branches when their driver label selects it.
	 */
	final String _JRUN_DRIVER = "macromedia.jdbc.MacromediaDriver";
	final String _DB2_DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
	final String _INFORMIX_DRIVER = "com.informix.jdbc.IfxDriver";
	final String _INTERBASE_DRIVER = "interbase.interclient.driver";
	final String _JDBC_ODBC_BRIDGE_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
	final String _MYSQL_DRIVER = "org.gjt.mm.mysql.Driver";
	final String _ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
	final String _POSTGRESQL_DRIVER = "org.postgresql.Driver";
	final String _SYBASE_42_DRIVER = "com.sybase.jdbc.SybDriver";
	final String _SYBASE_52_DRIVER = "com.sybase.jdbc2.jdbc.SybDriver";
	final String _CLOUDSCAPE_DRIVER = "COM.cloudscape.core.JDBCDriver";

	private String 	      serviceName = null;
	private Integer	state = null;
	
	
	/**
	 * Each overload looks up a key in this class's resource bundle through RB, passing zero, one
	 * or two parameters along with it.
	 */
	public static String getString(String strId)
	{
		return RB.getString(DataSourceSupport.class, strId);
	}
	
	public static String getString(String strId, String param0)
	{
		return RB.getString(DataSourceSupport.class, strId, param0);
	}
	
	public static String getString(String strId, String param0, String param1)
	{
		return RB.getString(DataSourceSupport.class, strId, param0, param1);
	}
	
		
	/**
	 * Null arguments become empty strings so the equals checks cannot throw, and a dsDriver
	 * matching no label yields an empty class name. For _DB2 only _DB2_VENDOR picks _DB2_DRIVER,
	 * so both _DB2_UDB_JRUN_DRIVER and _DB2_OS390_JRUN_DRIVER give _JRUN_DRIVER.
	 */
	public String computeDriverClass(String dsDriver, String driverType)
	{
		if(dsDriver==null ) dsDriver = "";
		if(driverType==null ) driverType = "";
		
		String driverClassName = "";
				
		if (dsDriver.equals(_DB2))
		{
			driverClassName = driverType.equals(_DB2_VENDOR)? _DB2_DRIVER : _JRUN_DRIVER;
		} else
		if (dsDriver.equals(_INFORMIX))
		{
			driverClassName = driverType.equals(_INFORMIX_VENDOR)? _INFORMIX_DRIVER : _JRUN_DRIVER;	
		} else
		if (dsDriver.equals(_INTERBASE))
		{
			driverClassName = _INTERBASE_DRIVER;
		} else
		if (dsDriver.equals(_JDBC_ODBC_BRIDGE))
		{
			driverClassName = _JDBC_ODBC_BRIDGE_DRIVER;
		} else 
		if (dsDriver.equals( _SQL_SERVER))
		{
			driverClassName = _JRUN_DRIVER;
		} else
		if (dsDriver.equals(_MYSQL))
		{
			driverClassName = _MYSQL_DRIVER;
		} else
		if (dsDriver.equals(_ORACLE))
		{
			// _ORACLE_THIN_DRIVER and _ORACLE_OCI8_DRIVER both fall to _ORACLE_DRIVER; only the
			// URL built by computeURL tells them apart.
			driverClassName = driverType.equals(_ORACLE_JRUN_DRIVER)? _JRUN_DRIVER : _ORACLE_DRIVER;
		} else
		if (dsDriver.equals(_POSTGRESQL))
		{
			driverClassName = _POSTGRESQL_DRIVER;
		} else
		if (dsDriver.equals(_SYBASE))
		{
			// _SYBASE_JCONNECT_42 selects the older class; any other label, an empty one included,
			// falls through to _SYBASE_52_DRIVER.
			driverClassName = driverType.equals(_SYBASE_JRUN_DRIVER)? _JRUN_DRIVER : 
				(driverType.equals(_SYBASE_JCONNECT_42) ? _SYBASE_42_DRIVER : _SYBASE_52_DRIVER);
		} else
		if (dsDriver.equals( _CLOUDSCAPE))
		{
			driverClassName = _CLOUDSCAPE_DRIVER;
		}else
		if (dsDriver.equals( _POINTBASE))
		{
			driverClassName = _POINTBASE_DRIVER;
		}
		
		return driverClassName;
	}	
	
	/**
	 * Picks the character that joins vendor arguments onto the URL, and the first test that
	 * matches wins. For example, _SQL_SERVER gives ";", _MYSQL gives "?", and _INTERBASE falls
	 * back to ":". Neither argument is null-checked, so this relies on computeURL having replaced
	 * nulls first.
	 */
	String computeSeparator(String dsDriver, String driverType)
	{
		String separator = ":";
		if (driverType.equals(_DB2_UDB_JRUN_DRIVER) || driverType.equals(_DB2_OS390_JRUN_DRIVER) || 	
			driverType.equals(_SYBASE_JRUN_DRIVER)  || driverType.equals(_ORACLE_JRUN_DRIVER)||
			driverType.equals(_INFORMIX_JRUN_DRIVER)|| dsDriver.equals(_SQL_SERVER) || 
			dsDriver.equals(_POINTBASE)) separator = ";";
		else
		if (dsDriver.equals(_POSTGRESQL) || dsDriver.equals(_MYSQL) ||
			driverType.equals(_SYBASE_JCONNECT_42) || driverType.equals(_SYBASE_JCONNECT_52)) separator = "?";

		return separator;
	}


	public String computeURL(String dsDriver, 
				   		 	 String driverType, 
				   		 	 String hostname,    
				   		     String serverPort, 
				   		     String database,
				   		 	 String vendorArguments,
					   		 String informixServer)
	{
		
		String url = "";
		
		// In every pattern {0} is the scheme prefix, {1} the host and {2} the port; {3} and {4}
		// take the database or Informix server in the order each branch passes them.
		final String pattern_0 = "{0}{1}:{2}";
		final String pattern_1 = "{0}{1}:{2};databaseName={3}";
		final String pattern_2 = "{0}{1}:{2}/{3}";
		final String pattern_3 = "{0}{1}:{2}/{3}:INFORMIXSERVER={4}";
		final String pattern_4 = "{0}{1}:{2}:{3}";
		final String pattern_5 = "{0}{1}:{2};informixServer={3};DatabaseName={4}";
		final String pattern_6 = "{0}{1}:{2};SID={3}";
		
		
		// Nulls become empty strings so the equals tests and the length check on vendorArguments
		// cannot throw.
		if( dsDriver==null )        dsDriver = "";
		if( driverType==null )      driverType = "";
		if( hostname==null )        hostname = "";
		if( serverPort==null )      serverPort = "";
		if( vendorArguments==null ) vendorArguments = "";
		if( informixServer==null )  informixServer = ""; 

		if (dsDriver.equals(_DB2)) 
		{
			url = (driverType.equals(_DB2_VENDOR))? MessageFormat.format( pattern_2, 
													"jdbc:db2://", 
													hostname, 
													serverPort, 
													database) :((driverType.equals(_DB2_UDB_JRUN_DRIVER))? MessageFormat.format(pattern_1,
																													"jdbc:macromedia:db2://",
																													hostname,
																													serverPort,
																													database) : MessageFormat.format( pattern_0,
																																						"jdbc:macromedia:db2://",
																																						hostname,
																																						serverPort));
		} else
		if (dsDriver.equals(_INFORMIX))
		{
			// The two Informix patterns take the server and the database in opposite positions,
			// which is why the argument order differs between the branches.
			url = (driverType.equals(_INFORMIX_VENDOR))? MessageFormat.format( pattern_3, 
													"jdbc:informix-sqli://", 
													hostname, 
													serverPort,
													database,
													informixServer)  : MessageFormat.format( pattern_5, 
																		 					 "jdbc:macromedia:informix://",
																		 					 hostname,  
																		 					 serverPort,
																		 					 informixServer,
																		 					 database);
		} else
		if (dsDriver.equals(_INTERBASE))
		{
			url = MessageFormat.format( pattern_2, 
												"jdbc:interbase://", 
												hostname, 
												serverPort,
												database);
		} else
		if (dsDriver.equals(_JDBC_ODBC_BRIDGE))
		{
			url = "jdbc:odbc:" + database;
		} else
		if (dsDriver.equals(_SQL_SERVER))
		{
			url = MessageFormat.format( pattern_1,
												"jdbc:macromedia:sqlserver://",
												hostname,
												serverPort,
												database);
		} else
		if (dsDriver.equals(_MYSQL))
		{
			url = MessageFormat.format( pattern_2,
												"jdbc:mysql://",
												hostname,
												serverPort,
												database);
		} else
		if (dsDriver.equals(_ORACLE))
		{	
			// _ORACLE_JRUN_DRIVER puts the database in a SID property and _ORACLE_THIN_DRIVER
			// gives host:port:database. Any other label builds an OCI8 URL from the database
			// alone, ignoring host and port.
			url = (driverType.equals(_ORACLE_JRUN_DRIVER))? MessageFormat.format(pattern_6,
																				 "jdbc:macromedia:oracle://",
																				 hostname, 
																				 serverPort,
																				 database) 
													: (driverType.equals(_ORACLE_THIN_DRIVER))? MessageFormat.format(pattern_4,
																														"jdbc:oracle:thin:@",
																														hostname,
																														serverPort,
																														database) : "jdbc:oracle:oci8:@" + database;
		} else
		if (dsDriver.equals(_POSTGRESQL))
		{
			url = MessageFormat.format( pattern_2,
												"jdbc:postgresql://",
												hostname,
												serverPort,
												database);
												
		} else
		if (dsDriver.equals(_SYBASE))
		{

			url = (driverType.equals(_SYBASE_JRUN_DRIVER))? MessageFormat.format(pattern_1, 
													"jdbc:macromedia:sybase://", 
													hostname, 
													serverPort,
													database) : MessageFormat.format( pattern_2, 
																					 "jdbc:sybase:Tds:",
																					 hostname,  
																					 serverPort,
																					 database);
		} else
		if (dsDriver.equals(_CLOUDSCAPE))
		{			
			// create=true is appended as a fixed property; any vendor arguments follow it after
			// ":", since computeSeparator lists no other separator for _CLOUDSCAPE.
			url = "jdbc:cloudscape:" + database + ";" + "create=true";
		} else
		if (dsDriver.equals(_POINTBASE))
		{
			// Only _POINTBASE_EMDEDDED gives the embedded form without host or port; any other
			// label uses the server form.
			url =  (driverType.equals(_POINTBASE_EMDEDDED))? "jdbc:pointbase:embedded:"+database
										   :MessageFormat.format(pattern_2,
										   						 "jdbc:pointbase:server://",
										   						 hostname,  
																 serverPort,
																 database);							
				
		}
		
		if( vendorArguments.length() > 0 )
			url += computeSeparator( dsDriver, driverType ) + vendorArguments;
		
		return url;		
	}	
	

}
