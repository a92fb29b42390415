/*
 * Checks DataSourceSupport's string building against fixed expectations. It checks that the
 * database and driver labels are all distinct, which JDBC driver class each database and driver
 * type pair maps to, and which URL computeURL builds from the database, driver type, host, port,
 * database name, vendor arguments and server name. Each test calls the methods directly with
 * literal inputs and needs no installation or session.
 */
package solberel.jmc.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import static solberel.jmc.management.DataSourceSupport.*;

/**
 * Driver classes, URLs and the separators before vendor arguments.
 */
public class DataSourceSupportTest {

   private final DataSourceSupport support = new DataSourceSupport();

   @Test
   public void everyLabelIsDistinct() {
      List labels = Arrays.asList(_NOT_LISTED, _CLOUDSCAPE, _DB2, _INFORMIX, _INTERBASE, _JDBC_ODBC_BRIDGE,
         _SQL_SERVER, _MYSQL, _ORACLE, _POINTBASE, _POSTGRESQL, _SYBASE, _DB2_UDB_JRUN_DRIVER,
         _DB2_OS390_JRUN_DRIVER, _DB2_VENDOR, _ORACLE_JRUN_DRIVER, _ORACLE_THIN_DRIVER, _ORACLE_OCI8_DRIVER,
         _SYBASE_JRUN_DRIVER, _SYBASE_JCONNECT_42, _SYBASE_JCONNECT_52, _POINTBASE_NETWORKED,
         _POINTBASE_EMDEDDED, _INFORMIX_JRUN_DRIVER, _INFORMIX_VENDOR);
      // A set drops duplicates, so its size equals the list's only when no two labels are equal;
      // the 25 labels must give a set of 25.
      assertEquals(labels.size(), new HashSet(labels).size());
      // The Oracle label must not contain the class-name prefix "DataSourceSupport.".
      assertTrue(_ORACLE.indexOf("DataSourceSupport.") < 0);
   }

   @Test
   public void theDriverClassDependsOnTheDriverType() {
      assertEquals("COM.ibm.db2.jdbc.app.DB2Driver", support.computeDriverClass(_DB2, _DB2_VENDOR));
      assertEquals("macromedia.jdbc.MacromediaDriver", support.computeDriverClass(_DB2, _DB2_OS390_JRUN_DRIVER));
      assertEquals("com.informix.jdbc.IfxDriver", support.computeDriverClass(_INFORMIX, _INFORMIX_VENDOR));
      assertEquals("macromedia.jdbc.MacromediaDriver", support.computeDriverClass(_ORACLE, _ORACLE_JRUN_DRIVER));
      assertEquals("oracle.jdbc.driver.OracleDriver", support.computeDriverClass(_ORACLE, _ORACLE_THIN_DRIVER));
      assertEquals("macromedia.jdbc.MacromediaDriver", support.computeDriverClass(_SYBASE, _SYBASE_JRUN_DRIVER));
      assertEquals("com.sybase.jdbc.SybDriver", support.computeDriverClass(_SYBASE, _SYBASE_JCONNECT_42));
      // With a null driver type, Sybase still maps to the jdbc2 class, unlike the jConnect 4.2
      // choice above.
      assertEquals("com.sybase.jdbc2.jdbc.SybDriver", support.computeDriverClass(_SYBASE, null));
      assertEquals("org.postgresql.Driver", support.computeDriverClass(_POSTGRESQL, null));
      // An unlisted database gets an empty driver class, not null.
      assertEquals("", support.computeDriverClass(_NOT_LISTED, null));
   }

   @Test
   public void vendorArgumentsFollowTheSeparatorOfTheDriver() {
      // Each case passes a=1 as the vendor arguments. The expected strings show each driver's
      // separator: a semicolon for the JRun drivers, a question mark for PostgreSQL and jConnect
      // 5.2, and a colon for Oracle thin.
      assertEquals("jdbc:macromedia:db2://h:50000;databaseName=d;a=1",
         support.computeURL(_DB2, _DB2_UDB_JRUN_DRIVER, "h", "50000", "d", "a=1", null));
      assertEquals("jdbc:macromedia:sqlserver://h:1433;databaseName=d;a=1",
         support.computeURL(_SQL_SERVER, null, "h", "1433", "d", "a=1", null));
      assertEquals("jdbc:postgresql://h:5432/d?a=1",
         support.computeURL(_POSTGRESQL, null, "h", "5432", "d", "a=1", null));
      assertEquals("jdbc:sybase:Tds:h:5000/d?a=1",
         support.computeURL(_SYBASE, _SYBASE_JCONNECT_52, "h", "5000", "d", "a=1", null));
      assertEquals("jdbc:oracle:thin:@h:1521:d:a=1",
         support.computeURL(_ORACLE, _ORACLE_THIN_DRIVER, "h", "1521", "d", "a=1", null));
      // With null vendor arguments, no separator is added after the database.
      assertEquals("jdbc:mysql://h:3306/d",
         support.computeURL(_MYSQL, null, "h", "3306", "d", null, null));
   }

   @Test
   public void theUrlPatternDependsOnTheDriverType() {
      // The server name ifx follows the database as INFORMIXSERVER=ifx with the vendor driver, but
      // comes before DatabaseName as informixServer=ifx with the JRun driver.
      assertEquals("jdbc:informix-sqli://h:1526/d:INFORMIXSERVER=ifx",
         support.computeURL(_INFORMIX, _INFORMIX_VENDOR, "h", "1526", "d", null, "ifx"));
      assertEquals("jdbc:macromedia:informix://h:1526;informixServer=ifx;DatabaseName=d",
         support.computeURL(_INFORMIX, _INFORMIX_JRUN_DRIVER, "h", "1526", "d", null, "ifx"));
      assertEquals("jdbc:macromedia:oracle://h:1521;SID=d",
         support.computeURL(_ORACLE, _ORACLE_JRUN_DRIVER, "h", "1521", "d", null, null));
      // The OCI8 and embedded PointBase URLs keep only the database name and drop the host and
      // port.
      assertEquals("jdbc:oracle:oci8:@d", support.computeURL(_ORACLE, _ORACLE_OCI8_DRIVER, "h", "1521", "d", null, null));
      assertEquals("jdbc:pointbase:embedded:d", support.computeURL(_POINTBASE, _POINTBASE_EMDEDDED, "h", "9092", "d", null, null));
      // The DB2 OS/390 JRun URL ends after the port and leaves out the database d.
      assertEquals("jdbc:macromedia:db2://h:50000", support.computeURL(_DB2, _DB2_OS390_JRUN_DRIVER, "h", "50000", "d", null, null));
   }
}
