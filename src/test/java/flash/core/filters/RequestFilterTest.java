/*
 * Drives RequestFilter end to end. It seeds the database through LookupTest.load, starts
 * ExampleServer on a free local port, and writes raw HTTP/1.1 over a socket so the Host header can
 * be set freely. Every 200 body echoes scheme, host, port, platform, platform host, user and
 * password. Each assertion therefore shows both what the filter let through and how the request
 * was read. Two checks skip the network: authorize on a hand-built ContainerRequest, and an
 * ApplicationHandler applied in-process.
 */
package flash.core.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import flash.example.ExampleServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

import org.apache.commons.codec.binary.Base64;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequestFilterTest {

	private static final String PLATFORM_HOST = "acme.example.com";
	/**
	 * Credentials are "name:password", sent as HTTP Basic. OWNER is the platform's own account,
	 * and USER is an account under it.
	 */
	private static final String OWNER = "acme:acme-secret";
	private static final String USER = "bob:bob-secret";

	private static HttpServer server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		LookupTest.load();
		// Port 0 lets the operating system pick a free port. The port is released again before
		// ExampleServer binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = ExampleServer.start(port);
	}

	@AfterClass
	public static void stop() {
		server.shutdownNow();
	}

	/*
	 * Sends one request to the example host and gives back its status and body, "403 " for example.
	 */
	private static String send(String method, String host, String path, String credentials, String type, String body)
			throws Exception {
		// "Connection: close" makes the server end the stream after one response, so readAllBytes
		// returns.
		String request = method + " " + path + " HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n";
		if (credentials != null)
			request += "Authorization: " + basic(credentials) + "\r\n";
		if (type != null)
			request += "Content-Type: " + type + "\r\nContent-Length: " + body.length() + "\r\n";
		try (Socket socket = new Socket("localhost", port)) {
			socket.getOutputStream().write((request + "\r\n" + (body == null ? "" : body)).getBytes("UTF-8"));
			String response = new String(socket.getInputStream().readAllBytes(), "UTF-8");
			// In "HTTP/1.1 403 Forbidden", characters 9 to 12 are "403 ". The body follows the
			// first blank line, so an empty body leaves just "403 ".
			return response.substring(9, 13) + response.substring(response.indexOf("\r\n\r\n") + 4);
		}
	}

	private static String basic(String credentials) throws Exception {
		return "Basic " + Base64.encodeBase64String(credentials.getBytes("UTF-8"));
	}

	/*
	 * A GET request as Jersey hands it to the filter, without going through a server.
	 */
	private static ContainerRequest request(String baseUri, String path) {
		// The base URI plays the mounted API root, and the path is relative to it. There is no
		// security context.
		return new ContainerRequest(URI.create(baseUri), URI.create(baseUri + path), "GET", null,
				new MapPropertiesDelegate(), null);
	}

	private static String get(String host, String path, String credentials) throws Exception {
		return send("GET", host, path, credentials, null, null);
	}

	@Test
	public void gateAnswersEachCheckInTurn() throws Exception {
		// Each request clears the check the one before failed, showing the order: credentials 401,
		// path user 403, method 405, content type 415, body 400, then 200.
		assertEquals("401 ", get(PLATFORM_HOST, "/user_apis/x/bob", null));
		assertEquals("403 ", get(PLATFORM_HOST, "/user_apis/x/alice", USER));
		// These later refusals carry a JSON body, unlike the empty 401 and 403.
		assertTrue(send("OPTIONS", PLATFORM_HOST, "/schedule_apis/x", OWNER, null, null).startsWith("405 {"));
		assertTrue(send("POST", PLATFORM_HOST, "/schedule_apis/x", OWNER, "text/plain", "hi").startsWith("415 {"));
		assertTrue(send("POST", PLATFORM_HOST, "/schedule_apis/x", OWNER, "application/json", "").startsWith("400 {"));
		assertEquals("200 http acme.example.com 80 acme acme.example.com acme acme-secret",
				send("POST", PLATFORM_HOST, "/schedule_apis/x", OWNER, "application/json", "{}"));
	}

	@Test
	public void authenticatesOwnersAndUsersOnEitherHost() throws Exception {
		assertEquals("200 http acme.example.com 80 acme acme.example.com bob bob-secret",
				get(PLATFORM_HOST, "/user_apis/x/bob", USER));
		// An owner name with another account's password is refused, so the password must match the
		// named account.
		assertEquals("401 ", get(PLATFORM_HOST, "/schedule_apis/x", "acme:bob-secret"));
		assertEquals("401 ", get("nobody.example.com", "/schedule_apis/x", OWNER));

		// On a bare host with a port, the platform host becomes the user name plus ".localhost":
		// "acme.localhost" for the owner and "bob.localhost" for USER.
		String plainHost = "localhost:" + port;
		assertEquals("200 http localhost " + port + " acme acme.localhost acme acme-secret",
				get(plainHost, "/schedule_apis/x", OWNER));
		assertEquals("200 http localhost " + port + " acme bob.localhost bob bob-secret",
				get(plainHost, "/user_apis/x/bob", USER));
		assertEquals("401 ", get(plainHost, "/user_apis/x/bob", "bob:acme-secret"));
		// An IP address host is kept as the platform host unchanged, with no user prefix.
		assertEquals("200 http 127.0.0.1 " + port + " acme 127.0.0.1 acme acme-secret",
				get("127.0.0.1:" + port, "/schedule_apis/x", OWNER));
	}

	@Test
	public void authorizesByApiRoot() throws Exception {
		// A user reaches schedule_apis on the platform host, but only the owner gets through to
		// application_compute_apis.
		assertTrue(get(PLATFORM_HOST, "/schedule_apis/x", USER).startsWith("200 "));
		assertEquals("403 ", get(PLATFORM_HOST, "/application_compute_apis/v1/category/apps/app", USER));
		assertTrue(get(PLATFORM_HOST, "/application_compute_apis/v1/category/apps/app", OWNER).startsWith("200 "));
		// Without a port, "localhost" refuses the user even on schedule_apis, which the platform
		// host allowed.
		assertEquals("403 ", get("localhost", "/schedule_apis/x", USER));
		assertEquals("403 ", get("localhost", "/user_apis/x/alice", USER));
		// a user_apis path other than category/name is refused, not failed with an exception
		AutherizationService autherizationService = new AutherizationService();
		assertFalse(autherizationService.authorize(request("http://acme.example.com/user_apis/", "x/y/bob"), basic(USER)));
		assertFalse(autherizationService.authorize(request("http://localhost/user_apis/", "x/y/bob"), basic(USER)));
	}

	@Test
	public void baseUriWithoutPortGivesPort80() throws Exception {
		ContainerRequest request = request("http://acme.example.com/user_apis/", "x/bob");
		// ApplicationHandler runs filter and resource in-process, and get() waits for the
		// response.
		request.header(RequestFilter.AUTHENTICATION_HEADER, basic(USER));
		assertEquals("http acme.example.com 80 acme acme.example.com bob bob-secret",
				new ApplicationHandler(ExampleServer.application()).apply(request).get().getEntity());
	}
}
