/*
 * Command-line check of HttpContentGetter. It fetches the URL given as the first argument with
 * GET, sending two form parameters plus basic and proxy credentials, then logs either the body or
 * the error code and text.
 */
package com.pridaria.messaging.util.web;

import com.pridaria.util.Util;

import java.util.Vector;

import org.apache.commons.logging.Log;

public class Test {
	static Class class$com$fxcm$messaging$util$web$Test;

	private static final Log moLogger = Util.getLog(class$com$fxcm$messaging$util$web$Test == null
			? (class$com$fxcm$messaging$util$web$Test = class$("com.pridaria.messaging.util.web.Test"))
			: class$com$fxcm$messaging$util$web$Test);

	public Test() {
	}

	public static void main(String args[]) {
		// With no argument or an empty one, the program logs and exits with status 0 before any
		// request is made.
		if (args.length == 0 || args[0].equals("")) {
			moLogger.info("Empty URL");
			System.exit(0);
		}
		HttpContentGetter hcg = new HttpContentGetter();
		Vector v = new Vector();
		HttpParameter p = new HttpParameter();
		p.sName = "user";
		p.sValue = "jdoe";
		v.add(p);
		p = new HttpParameter();
		p.sName = "pass";
		p.sValue = "123";
		v.add(p);
		hcg.setBasicAuth("user", "user");
		// Proxy credentials take effect only if a proxy is configured, and none is set here.
		hcg.setBasicProxyAuth("jdoe", "jdoe");
		try {
			// false selects GET, so both parameters are appended to the URL's query string.
			String result = hcg.getTextContent(args[0], false, v);
			if (moLogger.isInfoEnabled())
				moLogger.info((new StringBuffer("Result:")).append(result).append("EOF").toString());
		} catch (HttpException http) {
			if (moLogger.isErrorEnabled())
				moLogger.error((new StringBuffer("HttpException: ")).append(http.getErrorCode()).append(" message: ")
						.append(http.getResponse()).toString());
		}
	}

	public static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
