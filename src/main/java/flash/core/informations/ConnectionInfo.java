/*
 * Holds the six values needed to open a JDBC connection, fixed at construction. One factory reads
 * them from settings keys prefixed by a source name, and the other reads them from a platform's
 * connection XML. Connections then builds a URL from them.
 */
package flash.core.informations;

import org.json.JSONObject;
import org.json.XML;

public class ConnectionInfo {

	private final String vendor;
	private final String host;
	private final String port;
	private final String database;
	private final String user;
	private final String password;

	private ConnectionInfo(String vendor, String host, String port, String database, String user, String password) {
		this.vendor = vendor;
		this.host = host;
		this.port = port;
		this.database = database;
		this.user = user;
		this.password = password;
	}

	/*
	 * Reads the connection info of the named source (or connection type) from the settings.
	 */
	public static ConnectionInfo getAdminSourceConnectionInfo(String sourceName)
	{
		// For source "admin" the keys read are "admin.vendor", "admin.host" and so on. A key
		// absent from the settings leaves that field null rather than failing.
		String prefix = sourceName + ".";
		return new ConnectionInfo(SourceInfo.getSetting(prefix + "vendor"), SourceInfo.getSetting(prefix + "host"),
				SourceInfo.getSetting(prefix + "port"), SourceInfo.getSetting(prefix + "database"),
				SourceInfo.getSetting(prefix + "user"), SourceInfo.getSetting(prefix + "password"));
	}

	/*
	 * Reads the platform's user source, the second <source> of a platform's connection XML.
	 */
	public static ConnectionInfo getUserConnectionInfo(String sourceXml)
	{
		// keepStrings true keeps values such as the port as text, so getString reads them.
		// getJSONArray needs two or more <source> elements, because a single one parses to an
		// object and throws JSONException.
		JSONObject connection_info = XML.toJSONObject(sourceXml, true)
				.getJSONArray("source")
				.getJSONObject(1)
				.getJSONObject("connection_info");
		JSONObject authentication = connection_info.getJSONObject("authentication");
		return new ConnectionInfo(connection_info.getString("vendor"), connection_info.getString("host"),
				connection_info.getString("port"), connection_info.getString("database"),
				authentication.getString("user"), authentication.getString("password"));
	}

	public String getVendor() {
		return vendor;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getDatabase() {
		return database;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
