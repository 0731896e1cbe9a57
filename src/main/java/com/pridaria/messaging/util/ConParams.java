/*
 * Holds the settings for one connection as public mutable fields: transport, host and port, the
 * script and app path, user, proxy and HTTP credentials, a secure flag, message flags and a table
 * of optional name/value parameters. clear() sets the defaults that both constructors start from.
 * The copy constructor then takes every primitive and each non-null string from its source.
 * setUrl() overwrites the address fields by parsing a UrlElement's URL string.
 * getOptionalParamters() hands out the optional table by reference, while the copy constructor and
 * setUrl() install a shallow clone of their source table.
 */
package com.pridaria.messaging.util;

import java.net.URL;
import java.util.Hashtable;

public class ConParams {
	/**
	 * Set to true both here and in clear(), so it is the only boolean that defaults to on.
	 */
	public boolean mbProxyHTTP11 = true;
	public String msName;
	public String msTransportProvider;
	public String msHost;
	/**
	 * -1 marks no port; setUrl() replaces it with 80 or 443 when an http address names none.
	 */
	public int miPort;
	public boolean mbUseHttp;
	public String msScript;
	public String msApp;
	public String msUid;
	public String msUpwd;
	public boolean mbUseProxy;
	public String msProxyHost;
	public int miProxyPort;
	public String msProxyUid;
	public String msProxyPwd;
	public String mProxyAuthenticationRealm;
	public String mProxyType;
	public String msHttpUid;
	public String msHttpPwd;
	public boolean mbUseSecure;
	public String msFullUrl;
	public long mlMsgFlags;
	public Hashtable mOptionalParams = new Hashtable();
	
	public ConParams(){
		clear();
	}
	
	/**
	 * Null string fields in p keep the defaults from clear() rather than being copied, so a null
	 * host in p becomes "" here; msName is not touched by clear() and stays null unless p has one.
	 * A null p yields a cleared instance.
	 */
	public ConParams(ConParams p){
		clear();
		if(p!=null){
			if(p.msName!=null) msName = p.msName;
			if(p.msTransportProvider!=null) msTransportProvider = p.msTransportProvider;
			if(p.msHost!=null) msHost = p.msHost;
			miPort = p.miPort;
			mbUseHttp = p.mbUseHttp;
			if(p.msScript!=null) msScript = p.msScript;
			if(p.msApp!=null) msApp = p.msApp;
			if(p.msUid!=null) msUid = p.msUid;
			if(p.msUpwd!=null) msUpwd = p.msUpwd;
			mbUseProxy = p.mbUseProxy;
			if(p.msProxyHost!=null) msProxyHost = p.msProxyHost;
			miProxyPort = p.miProxyPort;
			if(p.msProxyUid!=null) msProxyUid = p.msProxyUid;
			if(p.msProxyPwd!=null) msProxyPwd = p.msProxyPwd;
			if(p.mProxyAuthenticationRealm!=null) mProxyAuthenticationRealm = p.mProxyAuthenticationRealm;
			if(p.mProxyType!=null) mProxyType = p.mProxyType;
			mbProxyHTTP11 = p.mbProxyHTTP11;
			if(p.msHttpUid!=null) msHttpUid = p.msHttpUid;
			if(p.msHttpPwd!=null) msHttpPwd = p.msHttpPwd;
			mbUseSecure = p.mbUseSecure;
			if(p.msFullUrl!=null) msFullUrl = p.msFullUrl;
			mlMsgFlags = p.mlMsgFlags;
			mOptionalParams = (Hashtable)p.getOptionalParamters().clone();
		}
	}

	/**
	 * Address strings reset to "" while the proxy credentials, realm, type, HTTP credentials and
	 * full URL go to null, so readers must check those for null; msName is left as it is.
	 */
	public void clear(){
		msTransportProvider = "";
		msHost = "";
		miPort = -1;
		mbUseHttp = false;
		msScript = "";
		msApp = "";
		msUid = "";
		msUpwd = "";
		mbUseProxy = false;
		msProxyHost = "";
		miProxyPort = -1;
		msProxyUid = null;
		msProxyPwd = null;
		mProxyAuthenticationRealm = null;
		mProxyType = null;
		mbProxyHTTP11 = true;
		msHttpUid = null;
		msHttpPwd = null;
		mbUseSecure = false;
		msFullUrl = null;
		mlMsgFlags = 0;
		clearOptionalParamters();
	}

	public void clearOptionalParamters(){
		mOptionalParams.clear();
	}

	/**
	 * Get optional parameter from collection of parameters
	 * @param name name of parameter
	 * @param defValue default value for parameter (if a parameter with <I>name</I> does not exist)
	 * @return value of the parameter, or <I>defValue</I> if it is not set
	 */
	public String getOptionalParameter(String name, String defValue){
		String value = (String)mOptionalParams.get(name);
		if(value!=null) return value;

		return defValue;
	}

	public Hashtable getOptionalParamters(){
		return mOptionalParams;
	}

	/**
	 * Judges emptiness by the host alone, so other fields set without a host still count as empty.
	 */
	public boolean isEmpty(){
		return (msHost==null) || (msHost.length()==0);
	}

	/**
	 * Set optional parameter in collection
	 * @param name name of parameter
	 * @param value value of parameter
	 */
	public void setOptionalParameter(String name, String value){
		mOptionalParams.put(name, value);
	}

	/**
	 * Only transport, host, port and the two flags are reset up front; msScript, msApp, msFullUrl
	 * and the optional table keep their old values whenever parsing returns early.
	 */
	public void setUrl(UrlElement url){
		msTransportProvider = "";
		msHost = "";
		miPort = -1;
		mbUseHttp = false;
		mbUseSecure = false;

		if(url==null) return;

		String urlStr = url.getUrlString();
		if(urlStr==null) return;

		// Initial values from the element's attributes; the branches below may overwrite mbUseHttp
		// once an address is parsed.
		mbUseHttp = "http".equalsIgnoreCase(url.getProtocol());
		mbUseSecure = "true".equalsIgnoreCase(url.getSecure());

		int iProtocol = urlStr.indexOf(':');
		if(iProtocol<=0) return;
		msTransportProvider = urlStr.substring(0,iProtocol);

		String address = urlStr.substring(iProtocol+1);
		msFullUrl = address;

		// parse like http://host:port/script/app
		if(address.toUpperCase().startsWith("HTTP://")){
			mbUseHttp = true;
			URL uri;
			try{
				uri = new URL(address);
			}
			catch(Exception e){ return; }

			msHost = uri.getHost();

			miPort = uri.getPort();
			// URL.getPort() returns -1 when the address names no port, so the scheme default is
			// chosen from the secure flag.
			if(miPort<=0){
				if(mbUseSecure) miPort = 443;
				else miPort = 80;
			}

			String path = uri.getFile();
			if((path!=null) && (path.trim().length()!=0)){
				// Splits at the last slash: "/a/b/c" gives script "/a/b" and app "c", while "/c"
				// gives an empty script.
				int iLastSlash = path.lastIndexOf("/");
				if(iLastSlash==-1) return;
				msScript = path.substring(0,iLastSlash);
				msApp = path.substring(iLastSlash+1);
			}
		}
		else{
			// Other addresses are read as host:port at the first colon, e.g. "host1:5000"; a port
			// that does not parse as an int leaves miPort at -1.
			int iPort = address.indexOf(":");
			if(iPort==-1) return;

			mbUseHttp = false;
			msHost = address.substring(0, iPort);
			try{
				miPort = Integer.parseInt(address.substring(iPort+1));
			}
			catch(Exception e){}
		}

		// Reached only when parsing did not return early; the optional table becomes a clone of
		// the element's parameters, or is emptied.
		Hashtable h = url.getParams();
		if(h!=null) mOptionalParams = (Hashtable)h.clone();
		else clearOptionalParamters();
	}

	@Override
	public String toString() {
		return "ConParams" +
				"{" +
				"mbProxyHTTP11=" + mbProxyHTTP11 +
				", msName='" + msName + '\'' +
				", msTransportProvider='" + msTransportProvider + '\'' +
				", msHost='" + msHost + '\'' +
				", miPort=" + miPort +
				", mbUseHttp=" + mbUseHttp +
				", msScript='" + msScript + '\'' +
				", msApp='" + msApp + '\'' +
				", msUid='" + msUid + '\'' +
				", msUpwd='" + msUpwd + '\'' +
				", mbUseProxy=" + mbUseProxy +
				", msProxyHost='" + msProxyHost + '\'' +
				", miProxyPort=" + miProxyPort +
				", msProxyUid='" + msProxyUid + '\'' +
				", msProxyPwd='" + msProxyPwd + '\'' +
				", mProxyAuthenticationRealm='" + mProxyAuthenticationRealm + '\'' +
				", mProxyType='" + mProxyType + '\'' +
				", msHttpUid='" + msHttpUid + '\'' +
				", msHttpPwd='" + msHttpPwd + '\'' +
				", mbUseSecure=" + mbUseSecure +
				", msFullUrl='" + msFullUrl + '\'' +
				", mlMsgFlags=" + mlMsgFlags +
				", mOptionalParams=" + mOptionalParams +
				'}';
	}
}
