/*
 * Screens each incoming request before any resource runs. It reads the Authorization header, runs
 * authentication and then authorization, and answers 401 or 403 if either fails. A request that
 * passes is then checked for method and, for PUT and POST, for content type and a non-empty body.
 * Each of those failures aborts the request with a JSON error body.
 */
package flash.core.filters;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class RequestFilter implements ContainerRequestFilter {
 
  public static final String AUTHENTICATION_HEADER = "Authorization";
  
  @Override
  public void filter(ContainerRequestContext containerRequest) 
  		throws WebApplicationException, IOException {
	 
	String authCredentials = containerRequest.getHeaderString(AUTHENTICATION_HEADER);
	AuthenticationService authenticationService = new AuthenticationService();
	AutherizationService autherizationService=new AutherizationService();
	// A thrown exception leaves this flag false, so an error inside authenticate is answered as
	// 401.
	boolean authenticationStatus = false;
	try {
		authenticationStatus = authenticationService.authenticate(containerRequest,authCredentials);
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Authorization runs even after authentication failed, but authentication is tested first, so
	// a request failing both gets 401, not 403.
	boolean autherizationStatus = false;
	try {
		autherizationStatus = autherizationService.authorize(containerRequest,authCredentials);
	} catch (Exception e) {
		e.printStackTrace();
	}
	if (!authenticationStatus) {
		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	}else if(!autherizationStatus) {
		throw new WebApplicationException(Response.Status.FORBIDDEN);
	}else {   
		String method = containerRequest.getRequest().getMethod();
	    // Any other method, such as PATCH or OPTIONS, gets 405 through abortWith, which ends the
	    // request without throwing.
	    if(!((method.equals("POST"))||(method.equals("GET"))||(method.equals("PUT"))||(method.equals("DELETE")))) 
	    	{
	    	String responseString="{\"message\": {\"status\": \"fail\",\"code\": \"UnsupportedMethodType\",\"text\": \"Request method must be POST or GET or PUT or DELETE.\",\"description\": \"Request method must be POST or GET or PUT or DELETE.\",\"link\": \"https://host:port/customer_api/v1.0/statuses/UnsupportedMethodType\"}}";
	        containerRequest.abortWith(Response.status(Response.Status.METHOD_NOT_ALLOWED).type(
	                MediaType.APPLICATION_JSON).entity(responseString).build());  
	    	}
	    else if((method.equals("PUT"))||(method.equals("POST"))){
	        MediaType requestMediaType = containerRequest.getMediaType();
	        // Only the subtype is compared, so "application/json" and "text/json" both give
	        // "json", while "Json" in mixed case is rejected.
	        String mediaType = requestMediaType == null ? null : requestMediaType.getSubtype();
	        System.out.println("media type-->"+mediaType);
	        //check for media type; a missing Content-Type is unsupported too
	        if (mediaType == null || !(mediaType.equals("json")||mediaType.equals("JSON")||mediaType.equals("form-data")||mediaType.equals("FORM-DATA"))){ 
	        	String responseString="{\"message\": {\"status\": \"fail\",\"code\": \"UnsupportedMediaType\",\"text\": \"Request content must be JSON.\",\"description\": \"Request content must be JSON.\",\"link\": \"https://host:port/customer_api/v1.0/statuses/UnsupportedMediaType\"}}";
	          containerRequest.abortWith(Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(
	                  MediaType.APPLICATION_JSON).entity(responseString).build()); 
	        }else{
	            // JAX-RS returns -1 when the length is unknown, as with a chunked body, so only an
	            // explicit zero length is rejected here.
	            int length=containerRequest.getLength();//check for length of JSON
	            if (length==0){
	            	String responseString="{\"message\": {\"status\": \"fail\",\"code\": \"InvalidJSONRequest\",\"text\": \"Request JSON is null.\",\"description\": \"Request JSON is null.\",\"link\": \"https://host:port/customer_api/v1.0/statuses/InvalidJSONRequest\"}}";
	            containerRequest.abortWith(Response.status(Response.Status.BAD_REQUEST).type(
	                    MediaType.APPLICATION_JSON)
	                    .entity(responseString).build());
	            }
	        }
	     }
	}
  }//end of filter
}
