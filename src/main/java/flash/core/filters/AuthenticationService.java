/*
 * Checks HTTP Basic credentials for a request against stored passwords. authenticate decodes the
 * header into a user name and a password. It then uses the request host to choose the lookup: a
 * three-label host names the platform, and any other host makes the user name the key.
 * getConnection fetches a connection record from the administration source, and the
 * getUserPassword variants use that record to open the platform's user database and read the
 * stored password. getCurrentUser and getCurrentUserPassword decode the same header without any
 * lookup.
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
import javax.ws.rs.core.UriInfo;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.json.XML;

public class AuthenticationService {
	
	/**
	 * Returns true only when the decoded password equals a stored value. With host
	 * alpha.example.com the platform is alpha: if user alpha signs in, the password comes from
	 * alpha's connection record, and any other user is checked against alpha's users table. With
	 * any other host, a user that has its own connection record is checked against that record;
	 * otherwise the check uses the users table of SourceInfo.getCurrentPlatformUser().
	 */
	public boolean authenticate(ContainerRequestContext containerRequest,String authCredentials) throws Exception {
		UriInfo uriInfo = containerRequest.getUriInfo();
		
		String host = uriInfo.getBaseUri().getHost();
		String platformName = InformationService.getCurrentPlatform(uriInfo);
		
		System.out.println("Current Platform: "+platformName);
		// A missing Authorization header fails at once, before any decoding or database work.
		if (null == authCredentials)
			return false;
	 
		// header value format will be "Basic encodedstring" for Basic
		// authentication. Example "Basic YWRtaW46YWRtaW4="
		final String encodedUserPassword = authCredentials.replaceFirst("Basic" + " ", "");
		
		String usernameAndPassword = null;
		try {
			byte[] decodedBytes = Base64.decodeBase64(encodedUserPassword);
			// The String constructor that takes a charset name declares
			// UnsupportedEncodingException, which is an IOException, so this catch is needed for
			// the code to compile.
			usernameAndPassword = new String(decodedBytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The value is split on ':'; if the decoded value has fewer than two tokens, nextToken
		// throws NoSuchElementException out of authenticate.
		final StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
		final String userName = tokenizer.nextToken();
		final String password = tokenizer.nextToken();
		
		boolean authenticationStatus = false;
		
		final String connection;
		
		
		
		// a three-part host carries the platform name as its first label
		if(host.split("\\.").length == 3) {
			
			System.out.println("i am here");
			
			// This is the platform's own record, and a user named like the platform must match the
			// password stored in it.
			connection = getConnection(platformName);
		}
		else {
			
			System.out.println("userName->"+userName);
			
			connection = getConnection(userName);
		}
	
		
		if(host.split("\\.").length == 3) {
			
			// An empty result means the platform has no connection record, so no user of that
			// platform can sign in.
			if(connection.equals("")) {
				
				authenticationStatus = false;
			} 
			else if(platformName.equals(userName)) {
				
				
				String passwordSub =null;
				// The record is stored as XML, and XML.toJSONObject turns repeated source elements
				// into a JSONArray, so index 1 picks the second one. getJSONArray, getJSONObject
				// and getString throw JSONException if any level is absent.
				JSONObject connection_json =XML.toJSONObject(connection);

				passwordSub = connection_json
				.getJSONArray("source")
				.getJSONObject(1)
				.getJSONObject("connection_info")
				.getJSONObject("authentication")
				.getString("password");
				
				
				if(password.equals(passwordSub)) {
					
					authenticationStatus = true;
				}
				else {
					
					authenticationStatus = false;
				}
				
			}
			else {
				
				// Users other than the platform itself are compared with the value returned from
				// the platform's users table.
				if(getUserPassword(platformName, userName).equals(password)) {
					authenticationStatus = true;
				}
				else {
					authenticationStatus = false;
				}
				
			}
			
			
		}
		else {
			// When no connection record is keyed by the user name, the check falls back to the
			// users table of the current platform user's source.
			if(connection.equals("")) {
				
			
				if(getUserPassword(userName).equals(password)) {
					authenticationStatus = true;
				}
				else {
					authenticationStatus = false;
				}
				
			}
			else {
				
				
				JSONObject connection_json =XML.toJSONObject(connection);
				
				String passwordSub =null;
				
				passwordSub = connection_json
				.getJSONArray("source")
				.getJSONObject(1)
				.getJSONObject("connection_info")
				.getJSONObject("authentication")
				.getString("password");
				
				
				if(password.equals(passwordSub)) {
					authenticationStatus = true;
				}
				else {
					authenticationStatus = false;
				}
				
			}
		}
		
		
	
		return authenticationStatus;
 
	}
	
	/**
	 * Returns the user name, which is the text before the first ':' of the decoded Basic value, or
	 * null when no header is given.
	 */
	public static String getCurrentUser(String authCredentials)
	{
		if (null == authCredentials)
			return null;
		final String encodedUserPassword = authCredentials.replaceFirst("Basic" + " ", "");
		
		String usernameAndPassword = null;
		try {
			byte[] decodedBytes = Base64.decodeBase64(encodedUserPassword);
			usernameAndPassword = new String(decodedBytes, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		final StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
		final String userName = tokenizer.nextToken();
		return userName;
		
	}
	

    /**
     * Decodes the header the same way as getCurrentUser but returns the second ':'-separated
     * token.
     */
    public static String getCurrentUserPassword(String authCredentials)
    {
        if (null == authCredentials)
            return null;
        final String encodedUserPassword = authCredentials.replaceFirst("Basic" + " ", "");

        String usernameAndPassword = null;
        try {
            byte[] decodedBytes = Base64.decodeBase64(encodedUserPassword);
            usernameAndPassword = new String(decodedBytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final StringTokenizer tokenizer = new StringTokenizer(usernameAndPassword, ":");
        tokenizer.nextToken();
        final String password = tokenizer.nextToken();
        return password;
    }	
	
	
	/**
	 * Reads the connection column from the administration source's connections table where request
	 * equals connectionId, using the remote1 administration connection. Returns the view result as
	 * an XML string, and callers treat an empty string as no record. Any query failure is logged
	 * and rethrown, and the connection is closed in finally on both paths.
	 */
	public static String getConnection(String connectionId) throws Exception {
		String sourceName = SourceInfo.getAdminSource();
		ConnectionInfo connectionInfo = ConnectionInfo
				.getAdminSourceConnectionInfo(sourceName);
		

		String connectionType = "remote1";
		
		
		Map record = new HashMap();
		Map constraint = new HashMap();
		record.put("connection", "connection");
		constraint.put("request", connectionId);
		Connection conn = Connections
				.getAdministrationSourceRemoteConnection(connectionType);
		String resultXmlStr = null;
		try {
			resultXmlStr = sqlCRUDCommands.view(
					connectionInfo.getVendor(), conn, "connections",
					record, constraint);
			if(resultXmlStr.equals(""))
			{
				System.out.println("Authendication not valid");
			}else {
				System.out.println("Authendication valid");
				
			}
			

		} catch (Exception e) {
			System.out.println(
					"Authendication connetion Error: " + e.getMessage());
			throw e;
		} 
		finally {
			conn.close();
		}
		return resultXmlStr;

	}
	
	/*
	 * Looks up the stored password of the given user in the user source of the given platform.
	 */
	
	public static String getUserPassword(String platformName,String userId)  throws Exception
	{
		Map record = new HashMap();
		Map constraint = new HashMap();
	    // The lookup has two steps: the platform's connection record gives the settings of its
	    // user database, and then a connection to that database is opened.
	    String sourceXml = getConnection(platformName);
		ConnectionInfo connectionInfo = ConnectionInfo
				.getUserConnectionInfo(sourceXml);
		Connection conn = Connections.getUserConnection(connectionInfo);
		String resultXmlStr = "";
		try {
			record.put("password", "password");
			constraint.put("name", userId);
			resultXmlStr = sqlCRUDCommands.view(
					connectionInfo.getVendor(), conn, "users", record,
					constraint);
			conn.close();
		} catch (Exception e) {
			// On a query exception the connection is closed and the method returns the initial
			// empty string instead of throwing.
			conn.close();
		} 
		return resultXmlStr;
	}
	
	
	/**
	 * Uses the same two-step lookup as getUserPassword(platformName, userId) but reads the email
	 * column for that name.
	 */
	public static String getUserMail(String platformName,String userId)  throws Exception
	{
		Map record = new HashMap();
		Map constraint = new HashMap();
	    String sourceXml = getConnection(platformName);
		ConnectionInfo connectionInfo = ConnectionInfo
				.getUserConnectionInfo(sourceXml);
		Connection conn = Connections.getUserConnection(connectionInfo);
		String resultXmlStr = "";
		try {
			record.put("email", "email");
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
	 * Takes the platform from SourceInfo.getCurrentPlatformUser() instead of a parameter;
	 * authenticate uses it for hosts that do not have three labels.
	 */
	public String getUserPassword(String userId)  throws Exception
	{
		Map record = new HashMap();
		Map constraint = new HashMap();
	    String sourceXml = getConnection(SourceInfo.getCurrentPlatformUser());
		ConnectionInfo connectionInfo = ConnectionInfo
				.getUserConnectionInfo(sourceXml);
		Connection conn = Connections.getUserConnection(connectionInfo);
		String resultXmlStr = "";
		try {
			record.put("password", "password");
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
	
	
	
}
