/*
 * Builds a get_report query URL and opens a connection that sends Basic authorization. After each
 * stage it checks for a 401 status or a server error header. It follows 302 redirects, carrying
 * the JSESSIONID taken from the first response. It then polls while responses carry the
 * intermediate header, waiting as each page or header suggests. The final response body is
 * returned as a stream. All members are static and no mutable state is shared; the regex patterns
 * are compiled once.
 */
package com.pridaria.reports;

import com.pridaria.messaging.http.ITrustVerifier;
import com.pridaria.reports.http.TrustVerifierFactory;
import com.pridaria.util.Base64t;
import com.pridaria.util.MD2;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Report receiver. 
 */
public class ReportReceiver {
	/**
	 * When this header is present, its value becomes the ReceiverException message ID, so it may
	 * be looked up in the Messages bundle or shown as is.
	 */
	private static final String FXPA_ERROR_HEADER = "X-FXPA_Error";
	private static final String SESSION_COOKIE = "JSESSIONID";
	/**
	 * While a response carries this header, the report is not ready and the polling loop in
	 * getReport keeps going.
	 */
	private static final String FXRE_INTERMEDIATE_HEADER = "X-FXRE-Intermediate";

	public static final String DIFFGRAM_FORMAT = "diffgram";
	public static final String HTML_FORMAT = "html-web";
	public static final String PDF_FORMAT = "pdf-web";
	public static final String XLS_FORMAT = "xls-web";
	public static final String XML_FORMAT = "xml";

	public static final String SINCE_OPEN = "so";
	public static final String TILL_NOW = "now";

	/**
	 * These are message IDs, not texts; ReceiverException resolves them through its bundle.
	 */
	public static final String ERROR_AUTHORIZATION_FAILED = "ERR_REPORTRECEIVER_AUTHORIZATION_FAILED";
	public static final String ERROR_NO_REDIRECT_LOCATION = "ERR_REPORTRECEIVER_NO_REDIRECT_LOCATION";
	public static final String ERROR_NO_REDIRECT = "ERR_REPORTRECEIVER_NO_REDIRECT";
	public static final String ERROR_INTERRUPTED = "ERR_REPORTRECEIVER_INTERRUPTED";

	/**
	 * Matches a body onLoad that reloads the page via setTimeout, and group 2 is the delay, used
	 * directly as milliseconds. For example, setTimeout(...,500) gives a 500 ms sleep, and the URL
	 * stays the same.
	 */
	private static final String HTTP_SCRIPT_REG_EXP = "<\\s*body\\s+onLoad\\s*=\\s*\"(.+?;)?\\s*setTimeout\\('document\\.location\\.replace\\(document\\.location\\.href\\);'\\s*,\\s*(\\d+)\\s*\\)\\s*(;.+?)?\"\\s*>";
	private static final Pattern HTTP_SCRIPT_PATTERN = Pattern.compile(HTTP_SCRIPT_REG_EXP,
	Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	private static final String HTTP_REFRESH_REG_EXP = "(\\d+)\\s*;\\s*url\\s*=\\s*(.*?)\\s*$";
	private static final Pattern HTTP_REFRESH_PATTERN = Pattern.compile(HTTP_REFRESH_REG_EXP,
	Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	/**
	 * Meta refresh tag with the same groups as the Refresh header: group 1 is seconds and group 2
	 * is the URL.
	 */
	private static final String HTTP_META_REG_EXP = "<\\s*meta\\s+http-equiv\\s*=\\s*\"refresh\"\\s+content\\s*=\\s*\"\\s*(\\d+)\\s*;\\s*url\\s*=\\s*(.*?)\\s*\"\\s*/?\\s*>";
	private static final Pattern HTTP_META_PATTERN = Pattern.compile(HTTP_META_REG_EXP, Pattern.MULTILINE
	| Pattern.CASE_INSENSITIVE);

	/**
	 * Fallback wait in milliseconds when a pending page gives no usable refresh hint.
	 */
	private static final long DELAY_TIMEOUT = 1000;

	/**
	 * Returns input stream with report in {@link ReportReceiver#XML_FORMAT} format.
	 * @param asUrl base url for report receiver.
	 * @param asCountry country for report.
	 * @param asReportName report name.
	 * @param asLedger ledger entry.
	 * @param asPassword password.
	 * @param asAccount account id.
	 * @param asLocalCurrency local currency id.
	 * @param asFrom start date.
	 * @param asTill end date.
	 * @param asExtraParams additional query parameters (may be null).
	 */
	public static InputStream getReport(String asUrl, String asCountry, String asReportName, String asLedger,
	String asPassword, String asAccount, String asLocalCurrency, String asFrom, String asTill,
	String asExtraParams) throws ReceiverException, MalformedURLException, IOException {
		// Delegates with XML_FORMAT as the output format.
		return getReport(asUrl, asCountry, asReportName, asLedger, asPassword, asAccount, asLocalCurrency,
		asFrom, asTill, XML_FORMAT, asExtraParams);
	}

	private static HttpURLConnection openConnection(String asURL, String asLedger, String asPassword)
	throws MalformedURLException, IOException {
		// Only spaces are escaped here, so any other character in the URL must already be valid,
		// or new URL may throw MalformedURLException.
		return openConnection(new URL(asURL.replaceAll(" ", "%20")), asLedger, asPassword);
	}

	/**
	 * Returns input stream with report in asOutputFormat  format.
	 * @param asUrl base url for report receiver.
	 * @param asCountry country for report.
	 * @param asReportName report name.
	 * @param asLedger ledger entry.
	 * @param asPassword password.
	 * @param asAccount account id.
	 * @param asLocalCurrency local currency id.
	 * @param asFrom start date.
	 * @param asTill end date.
	 * @param asOutputFormat output format name.
	 * @param asExtraParams additional query parameters (may be null).
	 */
	public static InputStream getReport(String asUrl, String asCountry, String asReportName, String asLedger,
	String asPassword, String asAccount, String asLocalCurrency, String asFrom, String asTill,
	String asOutputFormat, String asExtraParams) throws ReceiverException, MalformedURLException, IOException {
		HttpURLConnection httpConnection = null;
		// The trailing slash makes the query attach as "/?signal=...".
		if (!asUrl.endsWith("/"))
			asUrl = asUrl + "/";
		// encodeParam returns null for null, and string concatenation then writes the literal
		// "null"; for example, asFrom null yields "&from=null".
		String urlFullPath = asUrl + "?signal=get_report&report_name=" + encodeParam(asReportName) + "&account="
		+ encodeParam(asAccount) + "&lc=" + encodeParam(asLocalCurrency) + "&cn=" + encodeParam(asCountry)
		+ "&from=" + encodeParam(asFrom) + "&till=" + encodeParam(asTill) + "&outFormat="
		+ encodeParam(asOutputFormat) + "&app_id=API";
		// Extra parameters are appended unencoded, so the caller must supply a ready query
		// fragment without a leading '&'.
		if (asExtraParams != null)
			urlFullPath += "&" + asExtraParams;
		httpConnection = openConnection(urlFullPath, asLedger, asPassword);
		// getResponseCode sends the request, so the 401 and error-header checks run before any
		// redirect handling.
		handleAuthorization(httpConnection);
		handleFXPAError(httpConnection);
		String location;
		// Only 302 counts as a redirect, and any other status is treated as the answer itself.
		boolean redirect = httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP;
		if (redirect) {
			location = httpConnection.getHeaderField("Location");
			if (location == null)
				throw new ReceiverException(ERROR_NO_REDIRECT_LOCATION);
		} else
			location = urlFullPath;
		// The session cookie comes from the first response only; if it is absent, later requests
		// send "JSESSIONID=null".
		String jsessionid = getSessionCookie(httpConnection.getHeaderField("Set-Cookie"));
		HttpURLConnection httpConnectionAsync = null;
		if (redirect) {
			httpConnection = openConnection(location, asLedger, asPassword);
			httpConnection.addRequestProperty("Cookie", SESSION_COOKIE + "=" + jsessionid);
			// Follows a chain of 302 hops, and each new connection resends the authorization and
			// cookie. There is a 200 ms pause per hop after the first, and the chain has no hop
			// limit.
			while (httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				location = httpConnection.getHeaderField("Location");
				if (location == null)
					throw new ReceiverException(ERROR_NO_REDIRECT_LOCATION);
				httpConnection = openConnection(location, asLedger, asPassword);
				httpConnection.addRequestProperty("Cookie", SESSION_COOKIE + "=" + jsessionid);
				try {
					Thread.sleep(200);
				}
				catch (InterruptedException ex1) {
					throw new ReceiverException(ERROR_INTERRUPTED);
				}
			}
			// These checks apply to the last hop of the redirect chain only.
			handleAuthorization(httpConnection);
			handleFXPAError(httpConnection);
		}
		httpConnectionAsync = httpConnection;
		// the server answers with intermediate pages until the report is ready
		while (httpConnectionAsync.getHeaderField(FXRE_INTERMEDIATE_HEADER) != null) {
			// The whole body is read into one string with line breaks dropped, so the patterns see
			// a single line. Decoding uses the platform default charset.
			BufferedReader inputStr = new BufferedReader(new InputStreamReader(
			httpConnectionAsync.getInputStream()));
			String s2 = "";
			String streamSt = "";
			try {
				while ((streamSt = inputStr.readLine()) != null) {
					s2 += streamSt;
				}
			}
			finally {
				inputStr.close();
			}
			int timeout = -1;
			URL newUrl = httpConnectionAsync.getURL();
			Matcher matcherJSScript = HTTP_SCRIPT_PATTERN.matcher(s2);
			if (matcherJSScript.find()) {
				timeout = Integer.parseInt(matcherJSScript.group(2));
			}
			else {
				Matcher matcherMetaRefresh = HTTP_META_PATTERN.matcher(s2);
				if (matcherMetaRefresh.find()) {
					// The URL from the meta tag must be absolute, because new URL here has no base
					// and throws MalformedURLException on a relative one.
					newUrl = new URL(matcherMetaRefresh.group(2));
					timeout = 1000 * Integer.parseInt(matcherMetaRefresh.group(1));
				}
				else {
					String refresh = httpConnectionAsync.getHeaderField("Refresh");
					if (refresh == null)
						timeout = (int) DELAY_TIMEOUT;
					else {
						Matcher matcherRefreshHeader = HTTP_REFRESH_PATTERN.matcher(refresh);
						if (matcherRefreshHeader.find()) {
							newUrl = new URL(matcherRefreshHeader.group(2));
							timeout = 1000 * Integer.parseInt(matcherRefreshHeader.group(1));
						}
						else {
							timeout = (int) DELAY_TIMEOUT;
						}
					}
				}
			}
			try {
				// An interrupted sleep ends the whole request with ERROR_INTERRUPTED.
				Thread.sleep(timeout);
			}
			catch (InterruptedException ex1) {
				throw new ReceiverException(ERROR_INTERRUPTED);
			}
			// Each poll opens a fresh connection with the same authorization and cookie. The loop
			// ends only when a response lacks the intermediate header or an exception is thrown.
			httpConnectionAsync = openConnection(newUrl, asLedger, asPassword);
			httpConnectionAsync.addRequestProperty("Cookie", SESSION_COOKIE + "=" + jsessionid);
		}
		httpConnection = httpConnectionAsync;
		// The final response gets the same checks, and its body stream goes to the caller, who
		// must close it.
		handleAuthorization(httpConnection);
		handleFXPAError(httpConnection);
		return httpConnection.getInputStream();
	}

	private static HttpURLConnection openConnection(URL aoUrl, String asLedger, String asPassword)
	throws MalformedURLException, IOException {
		// FirebasePerfUrlConnection.instrument wraps the connection for Firebase Performance
		// monitoring.
		HttpURLConnection responseConnection = (HttpURLConnection) FirebasePerfUrlConnection
		.instrument(aoUrl.openConnection());
		// Redirects are disabled so that getReport sees each 302 itself and can attach the session
		// cookie.
		responseConnection.setInstanceFollowRedirects(false);
		// The credential is the ledger, a colon and the result of MD2.getDigest on the password,
		// encoded with Base64t into the Basic header. getBytes and new String use the default
		// charset.
		String baseAuthentication = asLedger + ":" + new MD2().getDigest(asPassword);
		byte[] buf = baseAuthentication.getBytes();
		byte[] encoded = Base64t.encode(buf, buf.length);
		responseConnection.addRequestProperty("Authorization", "Basic " + new String(encoded));
		if ("https".equalsIgnoreCase(aoUrl.getProtocol())) {
			// With the name "none" the factory has no verifier class, so getVerifier returns null
			// and binding is skipped. Any binding failure is only printed, and the connection is
			// still returned.
			TrustVerifierFactory factory = TrustVerifierFactory.getInstance("none");
			if (factory != null) {
				ITrustVerifier verifier = factory.getVerifier();
				if (verifier != null) {
					try {
						verifier.bindToConnection(responseConnection);
						verifier.disableHostnameVerification(responseConnection);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return responseConnection;
	}

	private static String encodeParam(String asValue) throws IOException {
		// Null passes through as null, and UTF-8 encoding turns a space into '+'.
		return asValue == null ? null : URLEncoder.encode(asValue, "UTF-8");
	}

	/**
	 * Takes the text after the first "JSESSIONID" plus one character (the '='), up to ';' or the
	 * end. For example, "JSESSIONID=ab12; Path=/" gives idx 0+10+1=11 and returns "ab12". If the
	 * header or name is absent, it returns null.
	 */
	private static String getSessionCookie(String asCookie) throws MalformedURLException, IOException {
		String cookie = null;
		if (asCookie != null) {
			int idx = asCookie.indexOf(SESSION_COOKIE);
			if (idx != -1) {
				idx += SESSION_COOKIE.length() + 1;
				int semicolon = asCookie.indexOf(';', idx);
				if (semicolon == -1)
					cookie = asCookie.substring(idx);
				else
					cookie = asCookie.substring(idx, semicolon);
			}
		}
		return cookie;
	}

	private static void handleAuthorization(HttpURLConnection aoConnection) throws ReceiverException,
	IOException {
		// getResponseCode sends the request if it has not been sent yet.
		if (aoConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new ReceiverException(ERROR_AUTHORIZATION_FAILED);
		}
	}

	private static void handleFXPAError(HttpURLConnection aoConnection) throws ReceiverException,
	IOException {
		// Any value of the header, even an empty one, becomes an exception.
		String sError = aoConnection.getHeaderField(FXPA_ERROR_HEADER);
		if (sError != null)
			throw new ReceiverException(sError);
	}
}
