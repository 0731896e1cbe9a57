/*
 * Fetches text from http, https or file URLs and returns it as a string. getTextContent checks the
 * scheme and treats a URL with no scheme as http. For http(s) it stores host, port and the TLS
 * flag in fields, writes an HTTP/1.0 request by hand and passes it to sendRequest. sendRequest
 * connects directly, over TLS, through a plain proxy or through a CONNECT tunnel, and reads the
 * reply to end of stream, which processResponse splits into status, headers and body. Auth and
 * proxy setters must run before getTextContent, because the request builder and sendRequest read
 * those fields on each call.
 */
package com.pridaria.messaging.util.web;

import com.pridaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;

public class HttpContentGetter {
	/**
	 * Caches the Class that class$ resolves, so the logger initializer below looks it up only
	 * once.
	 */
	static Class class$com$fxcm$messaging$util$web$HttpContentGetter;

	private final Log mLogger = Util.getLog(class$com$fxcm$messaging$util$web$HttpContentGetter == null
			? (class$com$fxcm$messaging$util$web$HttpContentGetter = class$("com.pridaria.messaging.util.web.HttpContentGetter"))
			: class$com$fxcm$messaging$util$web$HttpContentGetter);

	private String mUserID;
	private String mPassword;
	private String mProxyAddr;
	/**
	 * Starts at 0; setProxyServer stores -1 for a non-positive port. It is read only when
	 * mProxyAddr is non-empty.
	 */
	private int mProxyPort;
	private String mProxyUserID;
	private String mProxyPasswd;
	/**
	 * mHost, mPort and mSecure are overwritten by each http(s) call to getTextContent and then
	 * read by sendRequest, openSecure and openTunnel.
	 */
	private String mHost;
	private int mPort;
	private boolean mSecure;

	/**
	 * An empty string means "not set", so a new instance connects directly and sends no auth
	 * headers.
	 */
	public HttpContentGetter() {
		mProxyPort = 0;
		mProxyAddr = "";
		mUserID = "";
		mPassword = "";
		mProxyUserID = "";
		mProxyPasswd = "";
		mHost = "";
		mPort = 80;
	}

	/**
	 * Each vparams element must be an HttpParameter, or the cast fails and the call ends with
	 * HttpException code 1. Names and values are appended exactly as given.
	 */
	public String getTextContent(String urlString, boolean post, Vector vparams) throws HttpException {
		String result = "";
		String query = "";
		URL url;
		if (null == urlString)
			throw new HttpException(2);
		if ("".equalsIgnoreCase(urlString))
			throw new HttpException(2);
		int i = urlString.indexOf("://");
		String protocol;
		if (i != -1) {
			protocol = urlString.substring(0, i);
			if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)
					&& !"file".equalsIgnoreCase(protocol))
				throw new HttpException(3, (new StringBuffer("Unsuppported protocol:")).append(protocol).toString());
		} else {
			// protocol is assigned inside this expression so the http branch below handles the
			// prefixed URL.
			urlString = (new StringBuffer(String.valueOf(protocol = "http"))).append("://").append(urlString)
					.toString();
		}
		if (mLogger.isDebugEnabled())
			mLogger.debug((new StringBuffer("URL:")).append(urlString).toString());
		if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
			try {
				url = new URL(urlString);
				mSecure = "https".equalsIgnoreCase(protocol);
				// URL.getPort returns -1 when no port is written, so the default becomes 443 for
				// https and 80 for http.
				mPort = url.getPort();
				if (mPort == -1)
					mPort = mSecure ? 443 : 80;
				mHost = url.getHost();
			} catch (MalformedURLException _ex) {
				throw new HttpException(2, (new StringBuffer("Invalid URL:")).append(urlString).toString());
			}
			try {
				if (vparams != null) {
					boolean addAmp = false;
					// addAmp puts "&" only between pairs: params a=1 and b=2 give "a=1&b=2".
					for (int j = 0; j < vparams.size(); j++) {
						if (addAmp)
							query = (new StringBuffer(String.valueOf(query))).append("&").toString();
						else
							addAmp = true;
						query = (new StringBuffer(String.valueOf(query)))
								.append(((HttpParameter) vparams.get(j)).sName).toString();
						query = (new StringBuffer(String.valueOf(query))).append("=")
								.append(((HttpParameter) vparams.get(j)).sValue).toString();
					}

				}
				StringBuffer request = new StringBuffer(post ? "POST " : "GET ");
				String strPort = "";
				String strProtocol = "http://";
				String strHost = "";
				String strPath = "";
				String strRef = "";
				String strQuery = "";
				strHost = (new StringBuffer(String.valueOf(strProtocol))).append(url.getHost()).toString();
				if (url.getPort() != -1) {
					strPort = (new StringBuffer(":")).append(url.getPort()).toString();
					strHost = (new StringBuffer(String.valueOf(strHost))).append(strPort).toString();
				}
				if ((url.getPath() == null) || "".equals(url.getPath())) {
					strPath = "/";
				} else {
					strPath = url.getPath();
				}
				// For GET, the params are merged into the URL's own query: "/p?x=1" with a=1 gives
				// "/p?x=1&a=1". For POST, the URL query stays in the path and the params go to the
				// body.
				if ((url.getQuery() == null) || "".equals(url.getQuery())) {
					if (!post)
						strQuery = query;
				} else {
					strQuery = url.getQuery();
					if (!post && !"".equals(query))
						strQuery = (new StringBuffer(String.valueOf(strQuery))).append("&").append(query).toString();
				}
				if (!"".equals(strQuery))
					strPath = (new StringBuffer(String.valueOf(strPath))).append("?").append(strQuery).toString();
				if ((url.getRef() != null) && !"".equals(url.getRef())) {
					strRef = url.getRef();
				}
				// a proxy needs the absolute URL in the request line
				if (!"".equals(mProxyAddr) && !mSecure)
					request.append(strHost).append(strPath).append(" HTTP/1.0\r\n");
				else
					request.append(strPath).append(" HTTP/1.0\r\n");
				// The Host header carries the host name without the port.
				request.append("Host: ").append(mHost).append("\r\n");
				request.append("Pragma: no-cache\r\n");
				request.append("Connection: Close\r\n");
				request.append("Accept: */*\r\n");
				request.append("User-Agent: JavaAPI\r\n");
				if (!"".equals(mUserID))
					request.append("Authorization: Basic ")
							.append(encodeToBase64((new
									StringBuffer(String.valueOf(mUserID)))
									.append(":").append(mPassword).toString()))
							.append("\r\n");
				// Proxy credentials go in this header only for plain http. For https they are sent
				// in the CONNECT request by openTunnel.
				if (!"".equals(mProxyUserID) && !mSecure)
					request.append("Proxy-Authorization: Basic ")
							.append(encodeToBase64((new StringBuffer(String.valueOf(mProxyUserID))).append(":")
									.append(mProxyPasswd).toString()))
							.append("\r\n");
				// Content-Length is the character count of query; a GET states an explicit zero
				// length before the blank line.
				if (post)
					request.append("Content-Length: ").append(query.length()).append("\r\n")
							.append("Content-Type: application/x-www-form-urlencoded\r\n\r\n").append(query);
				else
					request.append("Content-Length: 0\r\n\r\n");
				if (mLogger.isDebugEnabled())
					mLogger.debug((new StringBuffer("Request:")).append(request.toString()).toString());
				result = processResponse(sendRequest(request.toString()));
			} catch (HttpException http) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("", http);
				throw http;
			} catch (Exception e) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("", e);
				throw new HttpException(1);
			}
		} else {
			String fileName = urlString.substring(7);
			File filePtr;
			try {
				// Building a File does not touch the filesystem, so a missing file surfaces from
				// the FileInputStream below as code 5.
				filePtr = new File(fileName);
			} catch (Exception e) {
				throw new HttpException(4,
						(new StringBuffer("File:")).append(fileName).append(" does not exist").toString());
			}
			FileInputStream fileR = null;
			try {
				fileR = new FileInputStream(fileName);
				// The buffer is sized to the file length when opened. The loop keeps reading after
				// short reads until the buffer is full or EOF, and n limits the decoded bytes.
				byte buf[] = new byte[(int) filePtr.length()];
				int n = 0;
				int r;
				while (n < buf.length && (r = fileR.read(buf, n, buf.length - n)) != -1)
					n += r;
				result = new String(buf, 0, n);
			} catch (Exception e) {
				if (mLogger.isDebugEnabled())
					mLogger.debug("", e);
				throw new HttpException(5, (new StringBuffer("Error during reading file:")).append(fileName).toString());
			} finally {
				try {
					if (fileR != null)
						fileR.close();
				} catch (Exception _ex) {
				}
			}
		}
		return result;
	}

	/**
	 * Null becomes empty. An empty user suppresses the Authorization header.
	 */
	public void setBasicAuth(String user, String password) {
		mUserID = "";
		mPassword = "";
		if (user != null)
			mUserID = user;
		if (password != null)
			mPassword = password;
	}

	/**
	 * Null becomes empty. An empty proxy user suppresses proxy credentials in both the request and
	 * the CONNECT.
	 */
	public void setBasicProxyAuth(String user, String password) {
		mProxyUserID = "";
		mProxyPasswd = "";
		if (user != null)
			mProxyUserID = user;
		if (password != null)
			mProxyPasswd = password;
	}

	/**
	 * A null host turns proxying off; a port of zero or less is stored as -1.
	 */
	public void setProxyServer(String host, int port) {
		mProxyAddr = "";
		mProxyPort = -1;
		if (host != null)
			mProxyAddr = host;
		if (port > 0)
			mProxyPort = port;
	}

	/**
	 * Returns null for null input. Bytes come from the platform default charset.
	 */
	private String encodeToBase64(String str) {
		byte codeTable[] = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87,
				88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115,
				116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
		if (str == null)
			return null;
		byte ibuf[] = str.getBytes();
		// Four output symbols per started group of three bytes: 5 input bytes give (5+2)/3*4 = 8.
		int encodeSize = (ibuf.length + 2) / 3 * 4;
		byte obuf[] = new byte[encodeSize];

		int i;
		int index = 0;
		// Runs while at least three bytes remain, packing them into 24 bits and emitting four
		// 6-bit indices into codeTable.
		for (i = 0; ibuf.length - i > 2; i += 3) {
			int n = (ibuf[i] & 0xff) << 16 | (ibuf[i + 1] & 0xff) << 8 | ibuf[i + 2] & 0xff;
			obuf[index++] = codeTable[n >>> 18 & 0x3f];
			obuf[index++] = codeTable[n >>> 12 & 0x3f];
			obuf[index++] = codeTable[n >>> 6 & 0x3f];
			obuf[index++] = codeTable[n & 0x3f];
		}

		// A tail of two bytes yields three symbols and a tail of one yields two. With 5 bytes, i
		// is 3 here and index reaches 7.
		if (i < ibuf.length) {
			if (ibuf.length - i == 2) {
				int n = (ibuf[i] & 0xff) << 16 | (ibuf[i + 1] & 0xff) << 8;
				obuf[index++] = codeTable[n >>> 18 & 0x3f];
				obuf[index++] = codeTable[n >>> 12 & 0x3f];
				obuf[index++] = codeTable[n >>> 6 & 0x3f];
			} else {
				int n = (ibuf[i] & 0xff) << 16;
				obuf[index++] = codeTable[n >>> 18 & 0x3f];
				obuf[index++] = codeTable[n >>> 12 & 0x3f];
			}
		}

		// Fills the remaining slots with byte 61, which is one slot in the 5-byte example.
		for (; index < encodeSize; index++)
			obuf[index] = 61;

		return new String(obuf);
	}

	private String processResponse(String response) throws HttpException {
		String header;
		String content;
		String reason;
		int code;
		Hashtable headerTable = new Hashtable();
		try {
			StringTokenizer headerParts;
			String headerLine;
			content = response;
			// content starts one past the first CR, so it begins with "\n". The "\n\r\n" search
			// below relies on that leading "\n".
			int endPos = response.indexOf("\r\n");
			if (endPos != -1) {
				header = response.substring(0, endPos);
				content = response.substring(endPos + 1);
			} else {
				header = "";
			}
			if (mLogger.isDebugEnabled())
				mLogger.debug((new StringBuffer("Status Line:")).append(header).append("!").toString());
			// The code is taken after the first space. "HTTP/1.0 404 Not Found" gives code 404 and
			// reason "Not Found". An empty status line makes parseInt fail, giving code 1.
			String codeS = header.substring(header.indexOf(' ') + 1);
			int space = codeS.indexOf(' ');
			if (space == -1) {
				reason = "";
			} else {
				reason = codeS.substring(space + 1);
				codeS = codeS.substring(0, space);
			}
			code = Integer.parseInt(codeS);
			if (mLogger.isDebugEnabled())
				mLogger.debug((new StringBuffer("Code:")).append(code).append(" Reason:").append(reason).append("!")
						.toString());
			// This finds the blank line ending the headers. For "HTTP/1.0 200 OK\r\n\r\nbody",
			// content is "\n\r\nbody", endPos is 0, header is "" and the body is "body".
			endPos = content.indexOf(new StringBuffer(String.valueOf("\n")).append("\r\n").toString());
			header = "";
			if (endPos != -1) {
				header = content.substring(0, endPos);
				content = content.substring(endPos + 3);
			}
			if (mLogger.isDebugEnabled()) {
				mLogger.debug((new StringBuffer("Headers:")).append(header).append("!").toString());
				mLogger.debug(response);
			}
			// Both CR and LF are delimiters, so empty lines are skipped. A header line without ':'
			// gives substring(0,-1), which throws and becomes code 1. Values keep their leading
			// space.
			headerParts = new StringTokenizer(header, "\r\n");
			do {
				if (!headerParts.hasMoreElements())
					break;
				headerLine = headerParts.nextToken();
				int b = headerLine.indexOf(":");
				headerTable.put(headerLine.substring(0, b), headerLine.substring(b + 1));
			} while (true);
		} catch (Exception _ex) {
			throw new HttpException(1);
		}
		// Any non-200 status, including redirects, is thrown with the HTTP status as the error
		// code.
		if (code != 200) {
			if ("".equals(reason))
				throw new HttpException(code);
			else
				throw new HttpException(code, reason);
		}
		// The body is returned only when a header named exactly "Content-Type" (case-sensitive
		// Hashtable key) is present; otherwise the result is "".
		if (headerTable.get("Content-Type") != null)
			return content;
		return "";
	}

	/**
	 * Sends the raw request and reads until the peer closes the stream, which the request's
	 * "Connection: Close" header asks for. The reply is decoded with the default charset.
	 */
	private String sendRequest(String request) throws HttpException {
		InputStream input = null;
		InputStreamReader isr = null;
		OutputStream output = null;
		Socket connection = null;
		try {
			if (!"".equals(mProxyAddr)) {
				if (mLogger.isDebugEnabled())
					mLogger.debug((new StringBuffer("Using proxy:")).append(mProxyAddr).append(" port:")
							.append(mProxyPort).toString());
				// Through a proxy, http goes over this plain socket. https first tunnels with
				// CONNECT, then TLS is layered on top.
				connection = new Socket(mProxyAddr, mProxyPort);
				if (mSecure)
					connection = openTunnel(connection);
			} else {
				if (mLogger.isDebugEnabled())
					mLogger.debug((new StringBuffer("Direct connect:")).append(mHost).append(" port:").append(mPort)
							.toString());
				connection = mSecure ? openSecure(null) : new Socket(mHost, mPort);
			}
			input = connection.getInputStream();
			output = connection.getOutputStream();
			output.write(request.getBytes());
			output.flush();
			StringBuffer tmpBuf = new StringBuffer();
			isr = new InputStreamReader(input);
			char tmpByte[] = new char[65536];
			int c = 0;
			// The first pass appends zero characters because c starts at 0.
			do {
				tmpBuf.append(tmpByte, 0, c);
				c = isr.read(tmpByte, 0, 65536);
			} while (c != -1);
			return tmpBuf.toString();
		} catch (UnknownHostException unknown) {
			// Names the proxy host when one is configured, else the target host.
			throw new HttpException(5, (new StringBuffer("Can not connect to host:"))
					.append("".equals(mProxyAddr) ? mHost : mProxyAddr).toString());
		} catch (Exception e) {
			throw new HttpException(1);
		} finally {
			// Close failures are ignored so they cannot hide the result or the original exception.
			try {
				if (isr != null)
					isr.close();
				if (output != null)
					output.close();
				if (input != null)
					input.close();
				if (connection != null)
					connection.close();
			} catch (Exception _ex) {
			}
		}
	}

	private Socket openSecure(Socket proxy) throws Exception {
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		// With a proxy socket, TLS wraps it with autoClose true, so closing the TLS socket also
		// closes the proxy connection.
		return proxy == null ? factory.createSocket(mHost, mPort) : factory.createSocket(proxy, mHost, mPort, true);
	}

	private Socket openTunnel(Socket proxy) throws Exception {
		StringBuffer connect = (new StringBuffer("CONNECT ")).append(mHost).append(":").append(mPort)
				.append(" HTTP/1.0\r\n");
		if (!"".equals(mProxyUserID))
			connect.append("Proxy-Authorization: Basic ")
					.append(encodeToBase64((new StringBuffer(String.valueOf(mProxyUserID))).append(":")
							.append(mProxyPasswd).toString()))
					.append("\r\n");
		connect.append("\r\n");
		OutputStream out = proxy.getOutputStream();
		out.write(connect.toString().getBytes());
		out.flush();
		InputStream in = proxy.getInputStream();
		StringBuffer reply = new StringBuffer();
		// Reads one byte at a time and stops at the blank line, so no byte of the following TLS
		// handshake is consumed.
		while (!reply.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c == -1)
				throw new HttpException(1);
			reply.append((char) c);
		}
		String status = reply.toString();
		int sp = status.indexOf(' ');
		// Accepts only a status beginning with 200 after the first space, such as "HTTP/1.0 200
		// Connection established"; anything else is code 1.
		if (sp == -1 || !status.substring(sp + 1).startsWith("200"))
			throw new HttpException(1);
		return openSecure(proxy);
	}

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError carrying it as cause.
	 */
	public static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
