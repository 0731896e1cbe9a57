/*
 * Sends a payload as an HTTP POST whose data travels in a single request header, then reads the
 * reply into a reused answer stream. trnOpen builds mHttpConnection from ConParams, adding proxy
 * settings when enabled. trnSend opens a request on that connection, so trnOpen must come first.
 * trnReceive then reads the status, headers and body of the request that trnSend stored in
 * mHttpRequest, and trnClose releases both. Outgoing data of 256 bytes or more is deflated before
 * base64, and a reply marked "deflate" is inflated; extra header lines from the constructor and
 * trnSetParam go on every request.
 */
package com.pridaria.messaging.util.pdas.communicator.http;

import com.pridaria.messaging.http.HttpConnection;
import com.pridaria.messaging.http.IHttpRequest;
import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.pdas.PStream;
import com.pridaria.messaging.util.pdas.session.PDasTransportSession;

import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpCommunicator {
	/**
	 * Initial capacity of the answer stream and the largest chunk uncompressTo inflates per call.
	 */
	private final static int INIT_BUF_SIZE = 32 * 1024;
	private ConParams mParams;
	private HttpConnection mHttpConnection;
	private IHttpRequest mHttpRequest;
	/**
	 * Reused by every trnReceive, which clears it first, so a stream returned earlier is
	 * overwritten by the next receive.
	 */
	private PStream mStrmAnswer = new PStream(INIT_BUF_SIZE);
	/**
	 * Header lines in "Name: value" form, split at their first colon in httpSend; entries are
	 * never removed.
	 */
	private Vector mHttpHeaders = new Vector();	
	private String mServletPath = null;
	
	private static final Log LOG = LogFactory.getLog(HttpCommunicator.class);
	
	public HttpCommunicator(ConParams oParams) {
		mParams = oParams;
		String strHeader = mParams.getOptionalParameter("http-header-encoding", "");
		// A null result is not stored; an entry with no colon after its first character is skipped
		// later in httpSend.
		if (strHeader != null)
			mHttpHeaders.add(strHeader);
		// Used as the request URL by trnSend until trnSetParam replaces it.
		mServletPath = mParams.getOptionalParameter("http-servlet-path", "servlet/pdas");
	}

	/**
	 * Closes the request before the connection and nulls both, so a second call does nothing;
	 * always returns true.
	 */
	private boolean closeHttpConnection() {
		if (mHttpRequest != null) {
			mHttpRequest.close();
			mHttpRequest = null;
		}
		if (mHttpConnection != null) {
			mHttpConnection.close();
			mHttpConnection = null;
		}
		return true;
	}

	// Deflates nBufLen bytes of pResultBuf into actBuf and returns the compressed length
	private int compress(byte[] actBuf, byte[] pResultBuf, int nBufLen) {
		Deflater oDeflater = new Deflater();
		oDeflater.setInput(pResultBuf, 0, nBufLen);
		oDeflater.finish();
		// A single deflate call writes at most actBuf.length bytes; httpSend sizes actBuf at the
		// input length plus 256.
		int nResultLen = oDeflater.deflate(actBuf);
		oDeflater.end();
		return nResultLen;
	}

	/**
	 * Checks the status of the last sent request, then appends the reply body to actAnswerStream,
	 * inflated or as received.
	 */
	private PStream httpReceive(PStream actAnswerStream) throws CommunicationException {
		// Nothing has been sent, so the stream comes back unchanged.
		if (mHttpRequest == null)
			return actAnswerStream;
		PStream result = new PStream();
		// Any non-zero error status or any success status other than 200 ends the receive with an
		// exception.
		int m_nErrorStatus = mHttpRequest.getErrorStatus();
		if (m_nErrorStatus != 0)
			throw new CommunicationException("Error status is returned:" + m_nErrorStatus);
		int m_nSuccessStatus = mHttpRequest.getSuccessStatus();
		if (m_nSuccessStatus != 200)
			throw new CommunicationException("No status 200 has been returned: " + m_nSuccessStatus);

		int m_nUncompressedLen = 0;
		// Optional uncompressed length; when it is absent the value stays 0, meaning unknown.
		String m_strUncompressedLen = mHttpRequest.getRespHeader("Content-Length-Original");
		if (m_strUncompressedLen != null)
			try {
				m_nUncompressedLen = Integer.parseInt(m_strUncompressedLen);
			} catch (NumberFormatException e) {
				String strErrMessage = "Content-Length-Original field has invalid format: " + m_strUncompressedLen;
				throw new CommunicationException(strErrMessage);
			}
		if (m_nUncompressedLen < 0)
			throw new CommunicationException("Content-Length-Original field has invalid value: " + m_strUncompressedLen);
		String strCompressionAlg = mHttpRequest.getRespHeader("Content-Encoding");
		// gzip is rejected below, deflate is inflated, and any other or absent encoding is
		// appended as received.
		boolean m_bIsCompressed = ("gzip".equals(strCompressionAlg));
		boolean m_bIsZIP = ("deflate".equals(strCompressionAlg));

		try {
			result.write(mHttpRequest.getResponseBody());
		} catch (Exception e1) {
			throw new CommunicationException(e1.getMessage());
		}
		if (m_bIsCompressed || m_bIsZIP) {
			if (m_bIsZIP) {
				// Caps inflated output; for example, 1,000 compressed bytes with no length header
				// allow at most 10,000 bytes.
				int nOldLen = (m_nUncompressedLen == 0 ? result.getDataLen() * 10 : m_nUncompressedLen);
				int nDataLen = uncompressTo(actAnswerStream, result.getBuffer(), result.getDataLen(), nOldLen);
				if (nDataLen < 0)
					throw new CommunicationException("Cannnot uncompress received data");
			} else {
				throw new CommunicationException("Decompression algorithm gzip is not supported");
			}
		} else {
			actAnswerStream.append(result);
		}
		
		return actAnswerStream;
	}

	private int httpSend(String strURL, PStream anActStream) throws CommunicationException {
		// The query gets an rnd parameter holding the tick count in hex.
		long nRandom = PDasTransportSession.getTickCount();
		String strRnd = Long.toHexString(nRandom);
		String strReq = "rnd=" + strRnd;
		// True when ssl.ignore.cn.invalid is unset or exactly "n".
		boolean bNoServerAuth = "n".equals(mParams.getOptionalParameter("ssl.ignore.cn.invalid", "n"));
		int dwFlags;
		// Flag 16 is left out when ssl.ignore.cn.invalid is unset or exactly "n". Otherwise the flags
		// are 0x3f, or 0x7f once 64 is added for secure connections.
		dwFlags = 0x2f | (bNoServerAuth ? 0 : 16);
		// '?' is added when the URL has none. '&' is added only when there is a '?' not at the end
		// and the URL does not end with '&', e.g. "a?x=1" becomes "a?x=1&rnd=...".
		int indQ = strURL.indexOf("?");
		int iAmp = strURL.lastIndexOf("&");
		if (indQ < 0)
			strURL += "?";
		else if (indQ != strURL.length() - 1 && iAmp != strURL.length() - 1)
			strURL += "&";
		strURL += strReq;
		try {
			String strTrustStore = mParams.getOptionalParameter("ssl.trust", null);
			String strOption = mParams.getOptionalParameter("com.pridaria.messaging.IConnectionManager.HttpImplementation",
					null);
			String strTimeout = mParams.getOptionalParameter("com.pridaria.messaging.IConnectionManager.HttpTimeout", null);
			// A missing or non-numeric timeout throws here and is rethrown as a
			// CommunicationException carrying the parse message.
			int httpTimeout = Integer.parseInt(strTimeout);
	
			// Needs the connection made by trnOpen; flag 64 is added only for secure connections.
			mHttpRequest = mHttpConnection.openRequest("POST", strURL, "Accept: */*", dwFlags
					| (mParams.mbUseSecure ? 64 : 0), strTrustStore, strOption, httpTimeout);
		} catch (Exception e) {
			throw new CommunicationException(e.getMessage());
		}
		// Each line is split at its first colon and both sides are trimmed, e.g. "X-A : 1" becomes
		// key "X-A", value "1".
		for (Enumeration e = mHttpHeaders.elements(); e.hasMoreElements();) {
			String strHeader = (String) e.nextElement();
			if (strHeader != null) {
				int ind = strHeader.indexOf(':');
				if (ind > 0) {
					String strKey = strHeader.substring(0, ind).trim();
					String strValue = strHeader.substring(ind + 1).trim();
					mHttpRequest.addReqHeader(strKey, strValue);
					if (LOG.isDebugEnabled())
						LOG.debug("HTTP HEADER " + strKey + " : " + strValue);
				}
			}
		}
		// Set after the custom headers on every request.
		mHttpRequest.addReqHeader("User-Agent", "PDas");
		String strHeaderName = "PDAS_HEADER";
		// Payloads of 256 bytes or more are deflated and then base64-encoded under
		// PDAS_HEADER_DEFLATE; smaller ones are only base64-encoded under PDAS_HEADER.
		if (anActStream.getDataLen() >= 256) {
			int nbytesSize = anActStream.getDataLen() + 256;
			byte[] actBuffer = anActStream.getBuffer();
			byte[] tmpBufferZ = new byte[nbytesSize];

			if (LOG.isDebugEnabled()) {
				LOG.debug(new String(actBuffer, 0, anActStream.getDataLen()));
			}

			int nDataLen = compress(tmpBufferZ, actBuffer, anActStream.getDataLen());
			if (nDataLen < 0) {
				nDataLen = anActStream.getDataLen();
				System.arraycopy(tmpBufferZ, 0, actBuffer, 0, nDataLen);
			}
			// Room for the base64 text; for example, 300 compressed bytes give a capacity of 432
			// for 400 characters.
			PStream strTmpZ = new PStream(32 + nDataLen * 4 / 3);
			strTmpZ.appendBase64(tmpBufferZ, nDataLen);
			strHeaderName = "PDAS_HEADER_DEFLATE";
			anActStream = strTmpZ;
		} else {
			PStream strTmpZ = new PStream(32 + anActStream.getDataLen() * 4 / 3);
			strTmpZ.appendBase64(anActStream);
			anActStream = strTmpZ;
		}
		// The base64 text becomes the header value.
		String strData = new String(anActStream.getBuffer(), 0, anActStream.getDataLen());

		if (LOG.isDebugEnabled()) {
			LOG.debug(strHeaderName + "=\n" + strData + "\n" + "length=" + strData.length());
		}

		mHttpRequest.addReqHeader(strHeaderName, strData);
		try {
			// Returns 0 on success; any failure from send becomes a CommunicationException.
			mHttpRequest.send();
			return 0;
		} catch (Exception e) {
			LOG.debug("Communication Exception", e);
			throw new CommunicationException(e.getMessage());
		}
	}

	private boolean openHttpConnection() throws CommunicationException {
		String m_strProxyHost = null;
		// Proxy host and port are read only when mbUseProxy is set.
		int m_nProxyPort = -1;
		if (mParams == null)
			throw new CommunicationException("0001: Communication parameters must be initialized first");
		if (mParams.mbUseProxy) {
			m_strProxyHost = mParams.msProxyHost;
			m_nProxyPort = mParams.miProxyPort;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("opening http connection to = " + mParams);
		}
		
		// Host, port and HTTP credentials come from ConParams; proxy options are applied
		// afterwards, on the new connection.
		mHttpConnection = HttpConnection.httpConnect(mParams.msHost, mParams.miPort, mParams.msHttpUid, mParams.msHttpPwd);
		if (mParams.mbUseProxy)
			mHttpConnection.setProxyOptions(m_strProxyHost, m_nProxyPort, mParams.msProxyUid, mParams.msProxyPwd);
		
		return true;
	}

	// Inflates nBufLen bytes of pResultBuf into actBuf; returns -1 on failure
	private int uncompress(byte[] actBuf, byte[] pResultBuf, int nBufLen) {
		Inflater oInflater = new Inflater();
		oInflater.setInput(pResultBuf, 0, nBufLen);
		int nResultLen = 0;
		try {
			// One inflate call, so output beyond actBuf.length is not produced.
			nResultLen = oInflater.inflate(actBuf);
		} catch (Exception e) {
			LOG.debug("!!!! uncompress ", e);
			return -1;
		}
		oInflater.end();
		return nResultLen;
	}

	// Inflates nBufLen bytes of pResultBuf into actStream, at most nMaxLen bytes; returns -1 on failure
	private int uncompressTo(PStream actStream, byte[] pResultBuf, int nBufLen, int nMaxLen) {
		Inflater oInflater = new Inflater();
		oInflater.setInput(pResultBuf, 0, nBufLen);
		// The chunk is the smaller of nMaxLen and 32 KiB, and zero length when nMaxLen is zero or
		// less.
		byte[] chunk = new byte[Math.max(0, Math.min(nMaxLen, INIT_BUF_SIZE))];
		int nResultLen = 0;
		try {
			// For example, with nMaxLen 100,000 the calls ask for 32,768 bytes three times and
			// then 1,696.
			while (nResultLen < nMaxLen) {
				int n = oInflater.inflate(chunk, 0, Math.min(chunk.length, nMaxLen - nResultLen));
				// Zero output means the inflater needs input, a dictionary or has finished, so the
				// loop ends without an error.
				if (n <= 0)
					break;
				actStream.append(chunk, n);
				nResultLen += n;
			}
		} catch (Exception e) {
			LOG.debug("!!!! uncompress ", e);
			// The inflater is ended on both the failure and the success path.
			oInflater.end();
			return -1;
		}
		oInflater.end();
		return nResultLen;
	}

	public boolean trnClose() {
		closeHttpConnection();
		return true;
	}

	public boolean trnOpen() throws CommunicationException {
		openHttpConnection();
		return true;
	}

	public PStream trnReceive() throws CommunicationException {
		// Cleared before the debug log, so the "before" text is always empty.
		mStrmAnswer.clear();
		if (LOG.isDebugEnabled()) {
			LOG.debug("------------ before -------------------\n" + new String(mStrmAnswer.getBuffer(), 0, mStrmAnswer.getDataLen()) + "\n++++++++++++++++++++++++++++++++++++++++\n");
		}
		PStream result = httpReceive(mStrmAnswer);
		if (LOG.isDebugEnabled()) {
			LOG.debug("------------ after -------------------\n" + new String(result.getBuffer(), 0, result.getDataLen()) + "\n++++++++++++++++++++++++++++++++++++++++\n");
		}
		return result;
	}

	public int trnSend(PStream actStream) throws CommunicationException {
		// Always posts to the current servlet path; the result is 0 or an exception.
		return httpSend(mServletPath, actStream);
	}

	public void trnSetParam(String strName, String strValue) {
		if (strName == null || strValue == null)
			return;
		// "http-servlet-path" replaces the path with any value, even an empty one; other names
		// need a non-empty name and value and are added as a header, duplicates included.
		if (strName.equals("http-servlet-path")) {
			mServletPath = strValue;
		} else if (strName.length() > 0 && strValue.length() > 0)
			mHttpHeaders.add(strName + ": " + strValue);
	}
}
