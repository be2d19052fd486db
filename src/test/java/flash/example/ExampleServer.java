package flash.example;

import flash.core.filters.AuthenticationService;
import flash.core.filters.InformationService;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriInfo;

import org.glassfish.grizzly.http.server.HttpHandlerRegistration;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpContainer;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/*
 * Example host: plays the part of the JAX-RS host (Jersey 2 on Grizzly) and no more. Each API root
 * that AutherizationService names is a Jersey application of its own, mounted at
 * http://localhost:PORT/<root>/, which scans flash.core.filters so that Jersey registers
 * RequestFilter itself.
 */
public class ExampleServer {

	public static final String[] API_ROOTS = { "user_apis", "schedule_apis", "application_input_apis",
			"application_compute_apis", "application_output_apis", "application_consume_apis" };

	/*
	 * Stand-in for the protected APIs behind the filter: any path and method answers with the request
	 * facts that InformationService and AuthenticationService read.
	 */
	@Path("{any: .*}")
	public static class CatchAllResource {

		@Context
		UriInfo uriInfo;

		@Context
		HttpHeaders headers;

		@GET
		public String get() throws Exception {
			String authCredentials = headers.getHeaderString("Authorization");
			return InformationService.getCurrentSheme(uriInfo) + " " + InformationService.getCurrentHost(uriInfo)
					+ " " + InformationService.getCurrentPort(uriInfo) + " " + InformationService.getCurrentPlatform(uriInfo)
					+ " " + InformationService.getCurrentPlatformHost(uriInfo, authCredentials)
					+ " " + InformationService.getCurrentUser(authCredentials)
					+ " " + AuthenticationService.getCurrentUserPassword(authCredentials);
		}

		@POST
		public String post() throws Exception {
			return get();
		}

		@PUT
		public String put() throws Exception {
			return get();
		}

		@DELETE
		public String delete() throws Exception {
			return get();
		}
	}

	/*
	 * One API root's Jersey application: RequestFilter found by scanning, and the stand-in resource.
	 */
	public static ResourceConfig application() {
		return new ResourceConfig().packages("flash.core.filters").register(CatchAllResource.class);
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = new HttpServer();
		server.addListener(new NetworkListener("example", "localhost", port));
		for (String root : API_ROOTS) {
			server.getServerConfiguration().addHttpHandler(ContainerFactory.createContainer(GrizzlyHttpContainer.class, application()),
					HttpHandlerRegistration.builder().contextPath("/" + root).urlPattern("/").build());
		}
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Example host on http://localhost:" + port + "/<api root>/; stop it with Ctrl-C");
		Thread.currentThread().join();
	}
}
