/*
 * Loads settings.properties from the classpath root once, during class initialization, and serves
 * its keys. getSetting is package-private, so other packages reach only the two named settings.
 */
package flash.core.informations;

import java.io.InputStream;
import java.util.Properties;

public class SourceInfo {

	private static final Properties settings = new Properties();

	static {
		try (InputStream in = SourceInfo.class.getResourceAsStream("/settings.properties")) {
			settings.load(in);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static String getSetting(String name)
	{
		return settings.getProperty(name);
	}

	public static String getAdminSource()
	{
		return getSetting("admin_source");
	}

	public static String getCurrentPlatformUser()
	{
		return getSetting("current_platform_user");
	}
}
