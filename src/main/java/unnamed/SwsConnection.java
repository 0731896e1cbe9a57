/*
 * Opens an input stream to a URL in one of two ways. One uses a URLConnection wrapped by Firebase
 * Performance instrumentation. The other uses a raw socket, writing a minimal HTTP/1.0 GET by hand
 * and reading past the response headers. Both ways pass the stream through applySimulation, which
 * may wrap it in a class named by a system property. Timeouts and the mode are plain fields read
 * at openStream time, so they must be set before that call. The opened socket or connection stays
 * in a field so closeSocket can close it later. openSocket reports failure by returning the
 * exception, and openStream rethrows it.
 */
package unnamed;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.veldefen.swsapi.SwsApiClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SwsConnection {

	public URLConnection urlConnection = null;
	public Socket        socket        = null;
	/**
	 * Milliseconds; bounds socket.connect or URLConnection connect, defaulting to 5 seconds.
	 */
	public int           connectTimeout = 5000;
	/**
	 * Milliseconds; becomes the socket SO_TIMEOUT or the URLConnection read timeout, so each
	 * blocking read waits at most this long.
	 */
	public int           readTimeout    = 15000;

	public URL     url       = null;
    /**
     * True selects the hand-written socket request, false the URLConnection path.
     */
    public boolean useSocket = false;

    public SwsConnection(URL url, boolean useSocket) {
        this.url = url; 
        this.useSocket = useSocket;
    }

	public SwsConnection(URL url, boolean useSocket, int connectTimeout, int readTimeout) {
		this(url, useSocket);
		setConnectTimeout(connectTimeout);
		setReadTimeout(readTimeout);
	}

	
	/**
	 * Closes only the socket path; an IOException on close is swallowed, and a null socket is a
	 * no-op.
	 */
	public void closeSocket() {
		try {
			if ( socket != null ) {
				socket.close();
		    }
		} catch (IOException e) {
		}
	}

	
	public InputStream openStream() throws IOException {
		InputStream stream = null;
		
		
		// Logged before connecting; the finally block logs the elapsed time even when opening
		// throws.
		LoggingStream.logLine("Connection [" + url + "], timeouts: " + connectTimeout + ", " + readTimeout);
        final long t0 = System.currentTimeMillis();

        try {
        	
			if ( useSocket ) {
	            // A null result means the socket is connected and positioned just after the
	            // response headers, so its input stream yields the body.
	            Exception ex = openSocket();
	            if ( ex == null ) {
	            	stream = socket.getInputStream();
					stream = applySimulation(stream);
	                return stream;
	            } else {
	            	// we might throw the ex
	            	if ( ex instanceof IOException ) {
	            		// The returned exception is rethrown with its own type so callers see the
	            		// original IOException or SecurityException; any other type is wrapped in
	            		// an IOException carrying its message.
	            		throw (IOException) ex;
	            	} else if ( ex instanceof SecurityException ) {
	            		throw (SecurityException) ex;
	            	} else {
	            		throw new IOException("Attempt with socket failed [" + ex.getMessage() + "].");
	            	}
	            }
			} else {
				urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				urlConnection.setConnectTimeout(connectTimeout);
				// Disabling caches makes each openStream fetch from the server.
				urlConnection.setUseCaches(false);
				urlConnection.setReadTimeout(readTimeout);
	
	
				if ( urlConnection instanceof HttpURLConnection ) {
					// getResponseCode sends the request and reads the status before
					// getInputStream, which for HttpURLConnection throws IOException on statuses
					// of 400 and above.
					LoggingStream.logLine("SwsConnection response code: " + ((HttpURLConnection) urlConnection).getResponseCode());
				}
				stream = urlConnection.getInputStream();
				stream = applySimulation(stream);
				return stream;
			}
        } finally {
            final long t1 = System.currentTimeMillis();
            LoggingStream.logLine("Connection [" + url + "], took " + (t1 - t0) + " ms");
        }
	}

	/**
	 * Wraps the stream in the class named by the "swsapi.simulation.inputstream" property, if set.
	 */
	public final InputStream applySimulation(InputStream in) {
		String simulationClass = null;
		
		try {
			// getProperty can throw SecurityException under a security manager; any failure leaves
			// the class name null, so no wrapping happens.
			simulationClass = System.getProperty("swsapi.simulation.inputstream");
		}
		catch (Exception ex) {
		}
		
		if (simulationClass != null) {
			System.out.println("Using Simulation InputStream: " + simulationClass + "...");

			try {
				// The named class needs a constructor taking a single InputStream; any failure to
				// load or construct it is printed and the unwrapped stream is returned.
				Class<?> simClass = Class.forName(simulationClass);
				Constructor<?> simConstructor = simClass.getDeclaredConstructor(new Class[] { InputStream.class});
				return (InputStream)simConstructor.newInstance(new Object[] { in });
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return in;
	}

	
	public final Exception openSocket () {

	    String hostRequest      = null;
	    StringBuffer headerInfo = new StringBuffer();
	    String line             = null;
	    boolean   useSecureSocket = false;
	    String  host           = url.getHost();	
	    int         port           = -1;
	    
	    // The scheme decides TLS; the port falls back to 443 or 80 because URL.getPort returns -1
	    // when the URL names none.
	    if ( url.getProtocol().toLowerCase().equals("https") ) {
	    	useSecureSocket = true;
	    }
	    
	    if ( url.getPort() > -1 ) {
	    	port = url.getPort();
	    } else {
	    	if ( useSecureSocket ) {
	    		port = 443;
	    	} else {
	    		port = 80;
	    	}
	    }
	    
	    String path             = url.getFile();
	    if ( !path.startsWith("/") ) {
	        path = "/" + path;
	    }

	    InetSocketAddress isa   = null;
	    PrintStream       ps    = null;
	    DataInputStream   dis   =	null;

	    try {
	        // With no host, InetAddress.getByName(null) resolves to the loopback address.
	        if ( host != null )
	            isa = new InetSocketAddress(host, port);
	        else
	            isa = new InetSocketAddress(InetAddress.getByName(null), port);
	        
	        if ( useSecureSocket ) {
	            SSLSocketFactory ssf = (SSLSocketFactory) SSLSocketFactory.getDefault();
	            socket = ssf.createSocket();
	            // The certificate must name the host, as HTTPS checks it.
	            SSLParameters params = ((SSLSocket) socket).getSSLParameters();
	            params.setEndpointIdentificationAlgorithm("HTTPS");
	            ((SSLSocket) socket).setSSLParameters(params);
	            
	            LoggingStream.logLine("SwsConnection\tPerforming secure socket connection");
	        } else {

	            socket = new Socket();
	            
	            LoggingStream.logLine("SwsConnection\tPerforming socket connection");
	        }

				// The connect wait is capped by connectTimeout; after that, SO_TIMEOUT makes every
				// read on this socket throw SocketTimeoutException once readTimeout passes without
				// data.
				socket.connect(isa, connectTimeout);
			
				LoggingStream.logLine("SwsConnection\tConnection established");
			
				socket.setSoTimeout(readTimeout);
			
				LoggingStream.logLine("SwsConnection\tGetting output stream");
			
				ps = new PrintStream (socket.getOutputStream());
			
				LoggingStream.logLine("SwsConnection\tGetting input stream");
			
				// DataInputStream adds no buffering of its own, so reading the headers through it
				// consumes no body bytes from the socket stream that openStream returns later.
				dis =	new DataInputStream (socket.getInputStream());
			
				LoggingStream.logLine("SwsConnection\tdone");

	    } catch ( IOException e ) {
	        // Failures are logged and returned rather than thrown, so openStream decides how to
	        // surface them.
	        SwsApiClient.logDebug("In openHttpSocketRequest(): " +
	            					 e.getClass().getName() + ": " +
	            					 e.getMessage());
	        
	        return e;
		   
	    } catch ( SecurityException e ) {
	        SwsApiClient.logDebug("In openHttpSocketRequest(): " +
	            					 e.getClass().getName() + ": " +
	            					 e.getMessage());
	        
	        return e;
			
	    }
	    
	    
	    // HTTP/1.0 with no keep-alive means the server sends the body unchunked and closes when
	    // done, so the raw socket stream is the plain body.
	    try {
	        hostRequest = host;
	        // The Host header carries the port only when it is not 80 or 443, e.g. port 8080 gives
	        // "host:8080".
	        if ( port != 80 && port != 443 ) {
	            hostRequest += ":" + port;
	        }

	        //send the GET line to the server
	            
	        ps.print("GET " + path + " HTTP/1.0\r\n");
	        
	        ps.print("User-Agent: Streaming Agent\r\n");
	        ps.print("Host: " + hostRequest + "\r\n");
	        ps.print("\r\n");
	        ps.flush();

	        //end of the client request
	        
	        //the following lines are the server response
	        //(first line is the status line)
	        do {
	            // Collects the status line and headers until a blank line or end of stream;
	            // headerInfo is used only in the failure log below.
	            line = dis.readLine();
	            if ( line == null || line.length() <= 0 ) {
	                break;
	            }
	            headerInfo.append(line+"\n");
	        } while ( true );
	        SwsApiClient.logDebug("The socket was connected successfuly to host " + hostRequest + 
	                " and path " + path);
	    } catch( IOException e ) {
	        SwsApiClient.logDebug("In openHttpSocketRequest(), after establishing " +
	            	 "socket connection: " + e.getClass().getCanonicalName() + ": " +
	            	 e.getMessage());
	        SwsApiClient.logDebug("We read the following: " + headerInfo );
	        
	        return e;
	    }
	    // Null signals success to openStream.
	    return null;

	}

	/**
	 * Takes effect only for later openStream calls.
	 */
	public void setConnectTimeout (int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	public void setReadTimeout (int readTimeout) {
		this.readTimeout = readTimeout;
	}

}
