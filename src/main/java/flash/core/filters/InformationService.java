/*
 * Derives request facts from the base URI and the Basic header: the scheme, host and port, the
 * platform name, and the host under which a platform is served. The platform rules share one test:
 * a host with exactly three dot-separated labels carries the platform as its first label.
 */
package flash.core.filters;

import flash.core.informations.SourceInfo;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.UriInfo;

import org.apache.commons.codec.binary.Base64;

public class InformationService {

    public static String getCurrentUserType(String userName) throws Exception
    {
        return null;

    }

    public static String getCurrentSheme(UriInfo uriInfo) throws Exception
    {
        String scheme = uriInfo.getBaseUri().getScheme();
        return scheme;
    }

	public static String getCurrentHost(UriInfo uriInfo) throws Exception
	{
		String host = uriInfo.getBaseUri().getHost();
		return  host;
	}
	
	/**
	 * getPort returns -1 when the URI has no explicit port, so the scheme default is used instead:
	 * https gives 443 and any other scheme gives 80.
	 */
	public static String getCurrentPort(UriInfo uriInfo) throws Exception
	{
		String port = Integer.toString(uriInfo.getBaseUri().getPort());

		if(port.equals("-1")) {
			port = uriInfo.getBaseUri().getScheme().equals("https") ? "443" : "80";
		}

		
		return port;
	}	
	
	public static String getCurrentPlatform(UriInfo uriInfo) throws Exception
	{
		String platformName = null;
		String host = uriInfo.getBaseUri().getHost();
		
		if(host.split("\\.").length == 3) {
			platformName = host.split("\\.")[0];
		}
		else {
			platformName =  SourceInfo.getCurrentPlatformUser();
		
		}
		
		return platformName;
	}
	
	/**
	 * Returns the host unchanged when it is a dotted-digit or bracketed address or already has
	 * three labels. Otherwise it prefixes the user name from the header, so user alpha on
	 * example.com gives alpha.example.com.
	 */
	public static String getCurrentPlatformHost(UriInfo uriInfo,String authCredentials) throws Exception
	{
		String platformName = getCurrentUser(authCredentials);
		String host = uriInfo.getBaseUri().getHost();
		String platformHost = null;
		Pattern p = Pattern.compile("^([0-9.]+|\\[.*\\])$");
		Matcher m = p.matcher(host);
		
		if (m.find())
		{
			platformHost = host;
		}
		else if(host.split("\\.").length == 3)
		{
			platformHost = host;
		}
		else {
			platformHost = platformName +"." +host;
		}
		return platformHost;
	}
	
    /**
     * Decodes the Basic header and returns the text before the first ':', or null when no header
     * is given.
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
	
    
}
