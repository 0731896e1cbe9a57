/*
 * Opens HTTPS connections, each counted as a success only when it answers 200. A path not starting
 * with "http" is appended to each base URL in turn until one answers 200. A full URL is opened
 * once. A failure or non-200 final answer becomes an IOException, which is rethrown unchecked so
 * callers need no throws clause.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class BalancerConnector {
	
	/**
	 * Default base URLs, used unless the constructor receives a non-empty list.
	 */
	public List balancerUrls = new ArrayList(Arrays.asList(
			"https://mobile-balancer.example",
			"https://balancer-cro.example",
			"https://203.0.113.10",
			"https://203.0.113.11"
			));
	
	/**
	 * A non-empty list replaces the defaults with a copy, and an empty list keeps the defaults. A
	 * null list throws at size().
	 */
	public BalancerConnector(List urls) {
		if (urls.size() > 0) {
			List newUrls = new ArrayList();
			Iterator<String> it = urls.iterator();
			while (it.hasNext()) {
				String url = it.next();
				newUrls.add(url);
			}
			balancerUrls = newUrls;
		}
	}
	
	/**
	 * A fresh copy is returned, so the fallback loop's iterator is not affected if balancerUrls is
	 * later reassigned.
	 */
	public List getBalancerUrls() {
		return new ArrayList(balancerUrls);
	}
	
	public HttpsURLConnection openConnection3(String urlPath, int timeout) {
	
	    return connectWithFallback(urlPath, timeout, "GET");
	    
	}
	
	public HttpsURLConnection connectWithFallback(String urlPath, int timeout, String requestMethod) {
		try {
			HttpsURLConnection connection = null;
			
		    IOException exception = null;
		    
		    if (isRelativeUrl(urlPath)) {
			    // relative paths are tried against each balancer until one answers 200

		    	Iterator<String> it = this.getBalancerUrls().iterator();
		        
			    boolean done = false;
			    
			    IOException lastException = null;
			    
			    while (!done && it.hasNext()) {
			    	
			    	String next = it.next();
			        	
			         try {
			        	 
			        	 // No separator is inserted, so the path must carry its own leading slash.
			        	 connection = openSingleConnection(next + urlPath, timeout, requestMethod);
			        	 
			        	 if (connection == null || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			        		// The last non-200 connection stays open when no exception has
			        		// happened yet, so the status check below can still read its response
			        		// message. With two bases answering 503 and then 404, the first is
			        		// disconnected, and the second is disconnected later with an
			        		// IOException "path Not Found".
			        		if (connection != null && (it.hasNext() || lastException != null)) {
			        			connection.disconnect();
			        		}
			        		done = false;
			        	 } else {
			        		done = true;
			        	 }
			        	 
			         } catch (IOException e) {
			 	        // An I/O failure on one base does not stop the loop, and the next base is
			 	        // tried.
			 	        lastException = e;
			         }
			    }
			    
			    // when no balancer answered 200, the last failure is reported
			    if (!done) {
			    	exception = lastException;
			    }
		    } else {
		    	
		         try {
		        	 connection = openSingleConnection(urlPath, timeout, requestMethod);
		         } catch (IOException e) {
		 	        exception = e;
		         }
		    }
		    
	    	// A recorded exception wins over any kept connection, so a connection that was
	    	// disconnected above is never returned.
	    	if (exception != null) {
	    		throw exception;
	    	} else if (connection != null) {
	    	      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	    	      {
	    	    	  	connection.disconnect();
	    	    	  	throw new IOException(urlPath + " " + connection.getResponseMessage());
	    	      }
	    	}
	    	
			return connection;
		} catch (IOException e) {
			// The IOException leaves this method undeclared and unchanged, without being wrapped.
			throw sneakyThrow(e);
		}
	}
	
	public boolean isRelativeUrl(final String url) {
		
    	return !url.startsWith("http");
    	
	}
	
	public final HttpsURLConnection openSingleConnection(String urlPath, int timeout, String requestMethod) throws IOException {
		
		// The cast requires the opened URL to give an HTTPS connection. The connection is wrapped
		// for Firebase Performance network monitoring.
		HttpsURLConnection ucon = (HttpsURLConnection)(FirebasePerfUrlConnection.instrument(new URL(urlPath).openConnection()));

	      ucon.setConnectTimeout(timeout);

	      // The same millisecond value bounds both connecting and each read.
	      ucon.setReadTimeout(timeout);
	      ucon.setUseCaches(false);
	      ucon.setDefaultUseCaches(false);
        
	      // With null the connection keeps its default method, which is GET.
	      if (requestMethod != null) {
        	ucon.setRequestMethod(requestMethod);
	      }
	      
	      ucon.connect();
	      
	      return ucon;

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to a generic type lets the checked exception escape without a
		// declaration. The RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}

}
