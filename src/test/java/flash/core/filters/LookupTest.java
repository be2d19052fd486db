/*
 * Checks platform and user lookups against a database seeded from SQL scripts, and checks what
 * AutherizationService.main prints. load is public, so RequestFilterTest seeds the same data
 * before starting its server.
 */
package flash.core.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import flash.sql.functions.Connections;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

public class LookupTest {

	/*
	 * Loads the schema and the sample platform acme into the administration source of the settings.
	 */
	public static void load() throws Exception {
		try (Connection conn = Connections.getAdministrationSourceConnection()) {
			// Both scripts go into one execute call on a single statement, so the schema script
			// must end where the sample data's commands can follow.
			conn.createStatement().execute(read("/schema.sql") + read("/acme.sql"));
		}
	}

	private static String read(String resource) throws Exception {
		// getResourceAsStream gives null for a missing resource, which fails here with a
		// NullPointerException.
		return new String(LookupTest.class.getResourceAsStream(resource).readAllBytes(), "UTF-8");
	}

	@BeforeClass
	public static void setUp() throws Exception {
		load();
	}

	@Test
	public void looksUpPlatformsAndTheirUsers() throws Exception {
		String connection = AuthenticationService.getConnection("acme");
		assertTrue(connection.startsWith("<source>") && connection.contains("<password>acme-secret</password>"));
		assertEquals(connection, new AutherizationService().getConnection("acme"));
		// An unknown platform gives an empty string from both services, not null or an exception.
		assertEquals("", AuthenticationService.getConnection("nobody"));
		assertEquals("", new AutherizationService().getConnection("nobody"));

		assertEquals("bob-secret", AuthenticationService.getUserPassword("acme", "bob"));
		assertEquals("bob@acme.example.com", AuthenticationService.getUserMail("acme", "bob"));
		assertEquals("bob-secret", new AuthenticationService().getUserPassword("bob"));
		assertEquals("", AuthenticationService.getUserPassword("acme", "nobody"));
	}

	@Test
	public void settingsDemoPrintsTheirName() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes printed lines reach the buffer at once. The finally block restores
		// System.out even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			AutherizationService.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("obj-->environment.properties" + System.lineSeparator(), printed.toString());
	}
}
