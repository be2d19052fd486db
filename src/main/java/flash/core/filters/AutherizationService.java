/*
 * Decides whether the user named in a Basic header may reach the requested resource. authorize
 * takes the user name from the header and branches on the host and on which API family the base
 * path names. On a platform host, the platform user itself passes, as does a user reaching its own
 * user_apis path or any schedule_apis call. On other hosts, a user that has its own connection
 * record passes. getConnection, getUser and getRoles read the administration source and the
 * platform's user database in the same two-step way as AuthenticationService. main parses a fixed
 * JSON text and prints one field.
 */
package flash.core.filters;

import flash.core.informations.ConnectionInfo;
import flash.core.informations.SourceInfo;
import flash.sql.functions.Connections;
import flash.sql.functions.sqlCRUDCommands;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class AutherizationService {
	
	/**
	 * Returns false for a missing header. The base URI's path selects the rule by the API family
	 * it contains, and the path relative to it supplies the category and name segments. On a
	 * three-label host such as alpha.example.com, user alpha is allowed every path.
	 */
	public boolean authorize(ContainerRequestContext containerRequest,String authCredentials) throws Exception {
		UriInfo uriInfo = containerRequest.getUriInfo();
		String host = uriInfo.getBaseUri().getHost();
		String platformName = InformationService.getCurrentPlatform(uriInfo);
		
		String application_root_path = uriInfo.getBaseUri().getPath();
		String application_path = uriInfo.getPath();
		String application_category = null;
		
		String application_name = null;
		
		// Category and name are still null here; only the path checks below fill them in.
		System.out.println(application_root_path+"   "+application_path+"   "+application_category+"   "+application_name);
		
		if (null == authCredentials)
			return false;
	 
		final String encodedUserPassword = authCredentials.replaceFirst("Basic" + " ",	"");
		
		String usernameAndPassword = null;
		try {
			byte[] decodedBytes = Base64.decodeBase64(encodedUserPassword);
			usernameAndPassword = new String(decodedBytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		final StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
		final String userName = tokenizer.nextToken();
		// The password token is read and discarded because only the user name matters here; a
		// value with fewer than two tokens throws NoSuchElementException.
		tokenizer.nextToken();
		
		boolean autherizationStatus = false;
		
		// This is the same host test as InformationService.getCurrentPlatform: three dot-separated
		// labels mean the first label is the platform.
		if(host.split("\\.").length == 3) {
			
			if(platformName.equals(userName)) {
				autherizationStatus = true;
				System.out.println("Autherization valid");	
			}
			else if(application_root_path.contains("user_apis")) {
				
				// A relative path that splits into exactly two parts, such as users/u1, gives
				// category users and name u1, so user u1 is allowed. Any other part count leaves
				// the name null, and equals(null) is false, so access is denied.
				if(application_path.split("/").length == 2) {
					application_category = application_path.split("/")[0];
					application_name = application_path.split("/")[1];
				}
				
				if(userName.equals(application_name))
				{
					autherizationStatus = true;
				}
				else
				{
					autherizationStatus = false;
				}	
			}
			else if(application_root_path.contains("schedule_apis"))
			{
				// Any authenticated user passes schedule_apis calls on a platform host.
				autherizationStatus = true;
				
				
			}
			else if(application_root_path.contains("application_input_apis") || application_root_path.contains("application_compute_apis") || application_root_path.contains("application_output_apis") || application_root_path.contains("application_consume_apis"))
			{
				// Paths with more than three parts take the category from index 1 and the name
				// from index 3; for example, a/b/c/d yields b and d.
				if(application_path.split("/").length > 3) {
					application_category = application_path.split("/")[1];
					application_name = application_path.split("/")[3];
				}
				
				getRoles(platformName);
				
				getUser(platformName,userName);
				MultivaluedMap<String, String> queryParams = uriInfo
                        .getQueryParameters();
				
				// getFirst returns null when the query string has no usertype parameter.
				String usertype = queryParams.getFirst("usertype");
				

                System.out.println("User Type" + usertype);
			}
			else {
				autherizationStatus = false;
				System.out.println("Autherization invalid");	
			}		
		}
		else {
			// On other hosts the user name itself is looked up as a connection id. A non-empty
			// result means the user owns a connection record, and the final else then allows every
			// path.
			final String connection = getConnection(userName);
			if(connection.equals("")) {
				
				// Without a connection record, the same user_apis and application API rules as
				// above apply, but schedule_apis paths have no branch here and fall through to the
				// final else.
				if(application_root_path.contains("user_apis")) {
					
					if(application_path.split("/").length == 2) {
						application_category = application_path.split("/")[0];
						application_name = application_path.split("/")[1];
					}
					
					if(userName.equals(application_name))
					{
						autherizationStatus = true;
					}
					else
					{
						autherizationStatus = false;
					}	
				}
				else if(application_root_path.contains("application_input_apis") || application_root_path.contains("application_compute_apis") || application_root_path.contains("application_output_apis") || application_root_path.contains("application_consume_apis"))
				{
					
					if(application_path.split("/").length > 3) {
						application_category = application_path.split("/")[1];
						application_name = application_path.split("/")[3];
					}
					
					getRoles(platformName);
					
					getUser(platformName,userName);
					MultivaluedMap<String, String> queryParams = uriInfo
	                        .getQueryParameters();
					
					String usertype = queryParams.getFirst("usertype");
					

	                System.out.println("User Type" + usertype);
				}
				else {
					autherizationStatus = false;
					System.out.println("Autherization invalid");	
				}		
			}
			else {
				autherizationStatus = true;
				System.out.println("Autherization valid");	
			}
		}
		
		
		return autherizationStatus;
 
	}
	
	
	/**
	 * Reads the usr column of the users table for the given name from the user database whose
	 * settings come from the platform's connection record. On a query exception the connection is
	 * closed and an empty string is returned.
	 */
	private  String getUser(String platformName,String userId)  throws Exception
	{
		Map record = new HashMap();
		Map constraint = new HashMap();
	    String sourceXml = getConnection(platformName);
		ConnectionInfo connectionInfo = ConnectionInfo
				.getUserConnectionInfo(sourceXml);
		Connection conn = Connections.getUserConnection(connectionInfo);
		String resultXmlStr = "";
		try {
			record.put("usr", "usr");
			constraint.put("name", userId);
			resultXmlStr = sqlCRUDCommands.view(
					connectionInfo.getVendor(), conn, "users", record,
					constraint);
			conn.close();
		} catch (Exception e) {
			conn.close();
		} 
		return resultXmlStr;
	}
	
	
	/**
	 * Reads the role column of every row of the roles table, since no constraint map is passed. It
	 * wraps the result in a roles element so the combined rows sit under one root.
	 */
	private String getRoles(String platformName)  throws Exception
	{
		Map record = new HashMap();
	    String sourceXml = getConnection(platformName);
		ConnectionInfo connectionInfo = ConnectionInfo
				.getUserConnectionInfo(sourceXml);
		Connection conn = Connections.getUserConnection(connectionInfo);
		String resultXmlStr = "";
		try {
			record.put("role", "role");
			resultXmlStr = "<roles>"+sqlCRUDCommands.view(
					connectionInfo.getVendor(), conn, "roles", record)+"</roles>";
			conn.close();
		} catch (Exception e) {
			conn.close();
		} 
		return resultXmlStr;
	}
	
	/**
	 * Same as getRoles(platformName), but the platform is taken from
	 * SourceInfo.getCurrentPlatformUser().
	 */
	private String getRoles()  throws Exception
	{
		Map record = new HashMap();
	    String sourceXml = getConnection(SourceInfo.getCurrentPlatformUser());
		ConnectionInfo connectionInfo = ConnectionInfo
				.getUserConnectionInfo(sourceXml);
		Connection conn = Connections.getUserConnection(connectionInfo);
		String resultXmlStr = "";
		try {
			record.put("role", "role");
			resultXmlStr = "<roles>"+sqlCRUDCommands.view(
					connectionInfo.getVendor(), conn, "roles", record)+"</roles>";
			conn.close();
		} catch (Exception e) {
			conn.close();
		} 
		return resultXmlStr;
	}
	/**
	 * Same as getUser(platformName, userId), but the platform is taken from
	 * SourceInfo.getCurrentPlatformUser().
	 */
	private String getUser(String userId)  throws Exception
	{
		Map record = new HashMap();
		Map constraint = new HashMap();
	    String sourceXml = getConnection(SourceInfo.getCurrentPlatformUser());
		ConnectionInfo connectionInfo = ConnectionInfo
				.getUserConnectionInfo(sourceXml);
		Connection conn = Connections.getUserConnection(connectionInfo);
		String resultXmlStr = "";
		try {
			record.put("usr", "usr");
			constraint.put("name", userId);
			resultXmlStr = sqlCRUDCommands.view(
					connectionInfo.getVendor(), conn, "users", record,
					constraint);
			conn.close();
		} catch (Exception e) {
			conn.close();
		} 
		return resultXmlStr;
	}	
	
	
	/**
	 * Unlike AuthenticationService.getConnection, this lookup requires connectionId to match both
	 * the id and the request columns, and it uses the plain administration source connection.
	 * sourceName only supplies the vendor for the query. On error the connection is closed, the
	 * message is logged and the exception is rethrown.
	 */
	public String getConnection(String connectionId) throws Exception {
		String sourceName = SourceInfo.getAdminSource();
		String connectionType = "remote1";
		
		ConnectionInfo connectionInfo = ConnectionInfo
				.getAdminSourceConnectionInfo(sourceName);
		
		
		Map record = new HashMap();
		Map constraint = new HashMap();
		record.put("connection", "connection");
		constraint.put("id", connectionId);
		constraint.put("request", connectionId);
		Connection conn = Connections.getAdministrationSourceConnection();
		String resultXmlStr = null;
		try {
			resultXmlStr = sqlCRUDCommands.view(
					connectionInfo.getVendor(), conn, "connections",
					record, constraint);
			conn.close();
			

		} catch (Exception e) {
			conn.close();
			System.out.println("Autherization connetion Error:" + e.getMessage());
			throw e;
		} 
		
		return resultXmlStr;

	}

	
	
	/**
	 * Runs a standalone check of org.json parsing: it walks the setting array looking for the
	 * name_node entry, then prints about.name. getString throws JSONException for any element
	 * without a name, so each array element needs one.
	 */
	public static void main(String[] argv) {
		String val = "{\n   \"about\": {\n      \"name\": \"environment.properties\",\n      \"path\": \"/home/tomcat7/Desktop\"\n   },\n   \"setting\": [\n      {\n         \"name\": \"name_node\",\n         \"value\": \"hdfs://203.0.113.10:8020\"\n      },\n      {\n         \"name\": \"job_tracker\",\n         \"value\": \"hdfs://203.0.113.10:8050\"\n      },\n      {\n         \"name\": \"oozie\",\n         \"value\": \"http://203.0.113.10:11000/oozie\"\n      },\n      {\n         \"name\": \"sqoop\",\n         \"value\": \"http://203.0.113.20:12000/sqoop/\"\n      },\n      {\n         \"name\": \"flume\",\n         \"value\": []\n      },\n      {\n         \"name\": \"r\",\n         \"value\": []\n      },\n      {\n         \"name\": \"library_path\",\n         \"value\": \"/user/oozie/share/lib/lib_20181119121106\"\n      },\n      {\n         \"name\": \"hadoop_connector_id\",\n         \"value\": \"1\"\n      },\n      {\n         \"name\": \"sqoop_connector_id\",\n         \"value\": \"1\"\n      },\n      {\n         \"name\": \"hadoop_user\",\n         \"value\": \"hduser\"\n      },\n      {\n         \"name\": \"sqoop_user\",\n         \"value\": \"sqoop\"\n      },\n      {\n         \"name\": \"oozie_project_path\",\n         \"value\": \"/user/hduser/ingestion\"\n      },\n      {\n         \"name\": \"library_config_path\",\n         \"value\": \"/root/hadoop-3.1.2 #/etc/hadoop/2.4.3.0-227/0\"\n      },\n      {\n         \"settings\": {\n            \"about\": {\n               \"name\": \"environment.properties\",\n               \"path\": \"/home/tomcat7/Desktop\"\n            },\n            \"setting\": [\n               {\n                  \"name\": \"name_node\",\n                  \"value\": \"hdfs://203.0.113.10:8020\"\n               },\n               {\n                  \"name\": \"job_tracker\",\n                  \"value\": \"hdfs://203.0.113.10:8050\"\n               },\n               {\n                  \"name\": \"oozie\",\n                  \"value\": \"http://203.0.113.10:11000/oozie\"\n               },\n               {\n                  \"name\": \"sqoop\",\n                  \"value\": \"http://203.0.113.20:12000/sqoop/\"\n               },\n               {\n                  \"name\": \"flume\",\n                  \"value\": []\n               },\n               {\n                  \"name\": \"r\",\n                  \"value\": []\n               },\n               {\n                  \"name\": \"library_path\",\n                  \"value\": \"/user/oozie/share/lib/lib_20181119121106\"\n               },\n               {\n                  \"name\": \"hadoop_connector_id\",\n                  \"value\": \"1\"\n               },\n               {\n                  \"name\": \"sqoop_connector_id\",\n                  \"value\": \"1\"\n               },\n               {\n                  \"name\": \"hadoop_user\",\n                  \"value\": \"hduser\"\n               },\n               {\n                  \"name\": \"sqoop_user\",\n                  \"value\": \"sqoop\"\n               },\n               {\n                  \"name\": \"oozie_project_path\",\n                  \"value\": \"/user/hduser/ingestion\"\n               },\n               {\n                  \"name\": \"library_config_path\",\n                  \"value\": \"/root/hadoop-3.1.2 #/etc/hadoop/2.4.3.0-227/0\"\n               },\n               {\n                  \"name\": \"sqoop_extractor\",\n                  \"value\": \"1\"\n               },\n               {\n                  \"name\": \"sqoop_loader\",\n                  \"value\": \"1\"\n               }\n            ]\n         },\n         \"name\": \"sqoop_extractor\",\n         \"value\": \"1\"\n      },\n      {\n         \"name\": \"sqoop_loader\",\n         \"value\": \"1\"\n      }\n   ]\n}\n\n";
		JSONObject obj = new JSONObject(val);
		JSONArray arr =obj.getJSONArray("setting");
		  for (int i = 0; i < arr.length(); i++) {
			  JSONObject arr_obj = arr.getJSONObject(i);
			  
			  if(arr_obj.getString("name").equals("name_node"))
			  {
				  arr_obj.getString("value");
			  }
			}
	    
		  
		  // about.name in the literal is environment.properties, so this prints obj--> followed by
		  // that text.
		  String name = obj.getJSONObject("about").getString("name");
		  
		  System.out.println("obj-->"+name);
	}
	
	
}
