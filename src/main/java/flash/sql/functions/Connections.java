/*
 * Opens JDBC connections through DriverManager from ConnectionInfo values. The source can be the
 * one named by the admin_source setting, one named by the caller, or any given ConnectionInfo.
 * Callers own each returned Connection and must close it.
 */
package flash.sql.functions;

import flash.core.informations.ConnectionInfo;
import flash.core.informations.SourceInfo;

import java.sql.Connection;
import java.sql.DriverManager;

public class Connections {

	public static Connection getAdministrationSourceConnection() throws Exception
	{
		return getUserConnection(ConnectionInfo.getAdminSourceConnectionInfo(SourceInfo.getAdminSource()));
	}

	public static Connection getAdministrationSourceRemoteConnection(String connectionType) throws Exception
	{
		return getUserConnection(ConnectionInfo.getAdminSourceConnectionInfo(connectionType));
	}

	/*
	 * The vendor names the JDBC sub-protocol, e.g. "postgresql".
	 */
	public static Connection getUserConnection(ConnectionInfo connectionInfo) throws Exception
	{
		String url = "jdbc:" + connectionInfo.getVendor() + "://" + connectionInfo.getHost() + ":"
				+ connectionInfo.getPort() + "/" + connectionInfo.getDatabase();
		return DriverManager.getConnection(url, connectionInfo.getUser(), connectionInfo.getPassword());
	}
}
