/*
 * Builds and posts HTTP requests for a base URL. g() URL-encodes each parameter map, and a()
 * appends the result to the body b_3, one request per CRLF-separated line. d() then opens a POST
 * connection through h(), writes the body and returns the response stream. The static flags c and
 * d hold the asynchronous I/O setting, which is read lazily from a system property, and f() reads
 * the client's system properties.
 */
package com.soldanor.ls_client;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import unnamed.NullCheck;

public class c {
  public interface b {
  }
  public interface c_2 {
  }
  public static Logger f = Logger.getLogger("com.soldanor.ls_client.stream");
  public static Logger g = Logger.getLogger("com.soldanor.ls_client.protocol");

  /**
   * c means the asyncIO property still has to be read; d means asynchronous I/O is on.
   */
  public static volatile boolean c = true;
  public static volatile boolean d = false;
  public static volatile Method e;
  public String a;

  // request body accumulated before it is posted
  public String b_3;

  public c(String baseUrl) {
    a = baseUrl;
  }

  /**
   * A missing property turns asynchronous I/O off for good, and "true" turns it on. Any other
   * value leaves it off but keeps c set, so the property is read again on the next call.
   */
  public static synchronized void b() {
    if (!c) {
      return;
    }

    String obtainedValue = f("asyncIO");

    if (obtainedValue == null) {
      d = false;
      c = false;
    }
    else if (obtainedValue.equalsIgnoreCase("true")) {
      d = true;
      c = false;
    }
    else {
      d = false;
      c = true;
    }
  }

  /**
   * The installed verifier calls the default verifier at check time, not the one that was current
   * when it was installed.
   */
  public static void c(HttpsURLConnection connection) {
    connection.setHostnameVerifier(new HostnameVerifier(){

      @Override
      public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
      }
    });
  }

  /**
   * Returns null when the property is absent or the security manager denies access.
   */
  public static String f(String suffix) {
    try {
      return System.getProperty("soldanor.client." + suffix);
    }
    catch (AccessControlException ace) {
    // property access not permitted; move on
    }

    return null;
  }

  /**
   * Example: a body of "x=1" plus params that give "y=2" makes "x=1\r\ny=2", eight characters.
   * With limit 5 this is rejected and b_3 stays "x=1". A limit of zero or less accepts anything.
   */
  public boolean a(HashMap params, int limit) throws PushConnException {
    String newParams = g(params);

    if (b_3 != null) {
      newParams = b_3 + "\r\n" + newParams;
    }

    if (limit > 0 && newParams.length() > limit) {
      return false;
    }

    b_3 = newParams;

    return true;
  }

  public InputStream d(boolean asyncSupported) throws PushConnException {
    // The property is consulted only when the caller supports asynchronous I/O and the setting has
    // not been settled yet.
    if (asyncSupported && c) {
      b();
    }

    // Every path through i() throws, so this branch always ends in a PushConnException.
    if (asyncSupported && d) {
      try {
        i();
      }
      catch (IOException ioe) {
        throw new PushConnException(ioe);
      }
      catch (Throwable thr) {
        // unexpected cases
        throw new PushConnException("Unexpected error while connecting", thr);
      }

      // no asynchronous handler is available to provide the stream
      throw new PushConnException("Unexpected error while connecting", new NullPointerException());
    }

    HttpURLConnection connection = null;
    try {
      connection = h();
    }
    catch (IOException ex) {
      // connection failed
      throw new PushConnException(ex);
    }
    catch (Throwable thr) {
      // unexpected cases
      throw new PushConnException("Unexpected error while connecting", thr);
    }

    // If reading the response fails with an I/O error, the connection is disconnected before the
    // error is rethrown.
    try {
      return connection.getInputStream();
    }
    catch (IOException ex) {
      // connection failed
      connection.disconnect();
      throw new PushConnException(ex);
    }
    catch (Throwable thr) {
      // unexpected cases
      throw new PushConnException("Unexpected error while connecting", thr);
    }
  }

  public InputStream e(HashMap params, boolean asyncSupported)
      throws PushConnException{

    // Limit 0 means no size check, so a() always appends here.
    a(params, 0);

    return d(asyncSupported);
  }

  /**
   * Joins key=value pairs with "&" in the map's iteration order. Values are UTF-8 URL-encoded and
   * null becomes empty, so {q: "a b"} gives "q=a+b". Keys are appended as given.
   */
  public final String g(HashMap params) throws PushConnException {
    StringBuffer urlParams = new StringBuffer();
    Iterator it = params.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      String value = (String) params.get(key);

      if (value == null) {
        value = "";
      }

      try {
        value = URLEncoder.encode(value, "UTF-8");
      }
      catch (Throwable ex) {
        g.log(Level.FINER, "Error sending command", ex);
        throw new PushConnException("Encoding error");
      }

      if (urlParams.length() != 0) {
        urlParams.append("&");
      }
      urlParams.append(key);
      urlParams.append("=");
      urlParams.append(value);
    }
    return urlParams.toString();
  }

  public final HttpURLConnection h()
      throws java.io.IOException {
    f.finer("Opening connection to " + a);
    // The connection is wrapped by Firebase Performance monitoring instrumentation before use.
    HttpURLConnection connection =
        ( (HttpURLConnection) FirebasePerfUrlConnection.instrument( new URL(
        a).openConnection() ) );
    if (connection == null) {
      f.finer("Failed connection to " + a);
      throw new java.io.IOException("Connection failed");
    }
    if (connection instanceof HttpsURLConnection) {
      String isSSLTest = f("isSSLTest");
      if (isSSLTest != null && isSSLTest.equals("true")) {
        c( (HttpsURLConnection) connection);
      }
    }

    connection.setRequestMethod("POST");
    connection.setUseCaches(false);
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setAllowUserInteraction(false);

    // Timeouts come from system properties, in milliseconds; an unparsable value logs a warning
    // and leaves the connection's default in place.
    String val = f("defaultReadTimeout");
    if (val != null) {
      try {
        connection.setReadTimeout(Integer.parseInt(val));
      }
      catch (NumberFormatException nfe) {
        f.warning("Default read timeout property incorrect");
      }
    }
    val = f("defaultConnectTimeout");
    if (val != null) {
      try {
        connection.setConnectTimeout(Integer.parseInt(val));
      }
      catch (NumberFormatException nfe) {
        f.warning("Default connect timeout property incorrect");
      }
    }

    // getOutputStream connects, so every request setting must be made above this line.
    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

    if (b_3 != null) {
      if (f.isLoggable(Level.FINEST)) {
        f.finest("Posting data: " + b_3);
      }

      dos.writeBytes(b_3);
    }

    dos.flush();
    dos.close();

    return connection;
  }

  @SuppressWarnings("unchecked")
  public final b i() throws IOException {
    // check that the asynchronous connection proxy is available
    try {
      // The proxy lookup is cached in the static e after the first success; any failure in the
      // lookup, the invocation or the null check becomes one IOException.
      if (e == null) {
        e =
            Class.forName(this.getClass().getPackage().getName() + "." +
                          "MyAsyncConnectionProxy").
            getDeclaredMethod("getInstance", new Class[]{});
      }
      Object createdProxy = e.invoke(null, new Object[]{});
      NullCheck.checkNull(createdProxy);
    }
    catch (Throwable t) {
      // the proxy class could not be resolved or initialized
      throw new IOException("Asynchronous sockets handlers not included");
    }

    String isSSLTest = f("isSSLTest");
    if (isSSLTest != null && isSSLTest.equals("true")) {
      h();
    }
    else {
      f.finer("Opening connection to " + this.a);

      URL url = new URL(this.a);
      int port = url.getPort();
      new InetSocketAddress(url.getHost(), port);
    }

    // no asynchronous connection handler is available
    throw new NullPointerException();
  }
}
