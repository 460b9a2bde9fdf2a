/*
 * Subclasses Apache HttpClient's entity-enclosing request so that any HTTP verb name can be sent
 * with a request body, with getMethod reporting the name given at construction.
 */
package pt.sapo.mobile.android.sapokit.network.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpGenericMethod extends HttpEntityEnclosingRequestBase {

	private final String METHOD_NAME;

	public String getMethod() {
		return METHOD_NAME;
	}

	private HttpGenericMethod(final String uri, final String method_name) {
		
		METHOD_NAME = method_name;
		
		setURI(URI.create(uri));
	}

	private HttpGenericMethod(final URI uri, final String method_name) {
	
		METHOD_NAME = method_name;
		
		setURI(uri);
	}
	
	/**
	 * Sets only the verb; the request has no URI until setURI is called on it.
	 */
	public HttpGenericMethod (final String method_name) {
	
		METHOD_NAME = method_name;
	}
}
