/*
 * Static helpers for logging, text parameters, reflection and resources. parseParams(String) turns
 * "k=v;k=v" lines into a map, using splitToArray and split, and parseParams(Map) writes a map back
 * into that form. loadProperties reads a file through getFileAsStream, which tries the file system
 * and then the class path, and it merges the files named by "include.file" keys recursively. The
 * other helpers return the caller's method name, format a stack trace or test for blank strings.
 */
package com.pridaria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Util {
	
	public static Log getLog(Class c){
		return LogFactory.getLog(c);
	}
	
	public static Log getLog(String name){
		return LogFactory.getLog(name);
	}
	
	
/**
 * Splits the text into lines on "\n", then into pairs on ";", then into key and value on "=". Only
 * pairs with exactly two parts are kept. For example, "a=1;b=2\nc=3" gives {a=1, b=2, c=3}, while
 * "x=1=2" and "x=" are dropped. A repeated key keeps its last value, and null input gives an empty
 * map.
 */
public static Map parseParams(String str){
		
		Map paramsHash = new HashMap();
		String[] strArr;
		
		if( str != null){
			strArr = splitToArray( str, "\n");			
			String s;
			
			for( int i = 0; i < strArr.length; i++){
				s = strArr[i];
				String[] pairs = splitToArray(s, ";");
				
				for( int k = 0; k < pairs.length; k++){
					s = pairs[k];
					String[] keyValue = splitToArray(s, "=");
					if(keyValue.length == 2){
						Object key = keyValue[0];
						Object value = keyValue[1];
						if(key != null && value != null){
						   paramsHash.put(key, value);}
					}
				}
			}
		}
		return paramsHash;
	}//parseParams(String)
	
	/**
	 * Writes key=value pairs joined by ";" in the map's key-set order. Nothing is escaped, so a
	 * key or value containing ";" or "=" does not read back the same through parseParams(String).
	 */
	public static String parseParams(Map paramsMap){
		StringBuffer strBuffer = new StringBuffer();
		
		if(paramsMap != null){
			Object[] keys = paramsMap.keySet().toArray();
			
			for( int i = 0; i < keys.length; i++){
				Object key = keys[i];
				strBuffer.append(key);
				strBuffer.append("=");
				strBuffer.append(paramsMap.get(key));
				if(i < keys.length - 1) strBuffer.append(";");
			}
		}
		return strBuffer.toString();
	}//parseParams(Map)

/**
 * A whitespace-only string counts as empty here, as it does in isEmpty.
 */
public static String avoidEmpty(String s, String replacer) {
	if(isEmpty(s)) return replacer;
	return s;
}

/**
 * getMethod finds only public methods whose parameter types match exactly. An exception thrown by
 * the target method arrives wrapped in InvocationTargetException.
 */
public static Object callMethodOnObject(Object o, String methodName, Class[] parameterTypes, Object[] parameterValues) throws Exception{
	
	Method method = o.getClass().getMethod(methodName, parameterTypes);
	return method.invoke(o, parameterValues);
}

public static String getCurrentlyExecutingMethod() {
	
	String javaVersion = System.getProperty("java.specification.version");
	// The version is parsed as a double. For example, "1.8" gives 1.8 and "11" gives 11.0, and
	// both take the stack-trace branch.
	double fJavaVersion = Double.parseDouble(javaVersion);
	
	PrintWriter writer = null;
	
	if(fJavaVersion >= 1.4){
		
		try{
			Exception e = new Exception();
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			// Element 0 is this method, so element 1 is the method that called it.
			StackTraceElement ste = stackTraceElements[1];
			
			StringBuffer sb = new StringBuffer();
			sb.append(ste.getClassName());
			sb.append(".");
			sb.append(ste.getMethodName());
			sb.append("()");
			
			return sb.toString();
		}catch(Exception e){
			return null;
		}
		
	}else{
		
		//Converting StackTrace to string
		StringWriter sWrite = new StringWriter();
		
		try{
			writer = new PrintWriter(sWrite);
			Exception e = new Exception();
			e.printStackTrace(writer);
			String trace1 = sWrite.getBuffer().toString();
			
			//Parsing string and obtaining method name
	        StringTokenizer st = new StringTokenizer(trace1, "\n");
	        // The first token is the exception line and the second is this method's frame. The
	        // third is the caller's frame, for example "at a.B.m(B.java:5)", which trims to
	        // "a.B.m".
	        st.nextToken();
	        st.nextToken();
	        String trace2 = st.nextToken();
	        String trace3 = trace2.substring(0, trace2.indexOf('('));
	        String trace4 = trace3.substring(trace3.indexOf("at") + 3);
	        
	        StringBuffer sb = new StringBuffer();
	        sb.append(trace4);
	        sb.append("()");
	    
	        return sb.toString();
		}finally{
			if(writer != null)
				writer.close();
		}
	}
}

/**
 * Returns null when the name is neither an existing file nor a resource of the context class
 * loader.
 */
public static InputStream getFileAsStream(String fileName) throws Exception {
	
	if(fileName == null)
		throw new Exception("Filename parameter is null");
	
	File file = new File(fileName);
	
	if(file.exists()){
	   return new FileInputStream(file);
	}else{
	   ClassLoader loader = Thread.currentThread().getContextClassLoader();
	   return loader.getResourceAsStream(fileName);
		
	}//if
}

/**
 * Puts the exception's class name and message before the printed trace. A null exception gives an
 * empty string.
 */
public static String getStackTraceAsString( Exception ex ){
	if(ex == null){
		return "";
	}
	
	StringWriter sw = new StringWriter();
	PrintWriter writer = new PrintWriter(sw);
	try {
		writer.print(" [ ");
		writer.print(ex.getClass().getName());
		writer.print(" ] ");
		writer.print(ex.getMessage());
		ex.printStackTrace(writer);
		
		return sw.toString();
	}finally{
		try{
			writer.close();
			sw.close();
		}catch(Exception e){
			// close failures are ignored
		}
	}
}

public static boolean isEmpty(String s) {
	if( s == null) return true;
	if( s.trim().length() == 0) return true;
	return false;
}

/**
 * Each key that starts with "include.file" names another file, which is loaded recursively, so
 * nested includes are resolved first. Its keys are added only when absent, so the including file's
 * values win. The include key is then removed and the scan restarts.
 */
public static Properties loadProperties(String fileName) throws Exception {
	
	if(fileName == null)
		throw new Exception("Filename parameter is null");
	
	InputStream is = getFileAsStream(fileName);
	if(is == null)
		throw new Exception("Could not open stream to file: " + fileName);
	
	Properties properties = new Properties();
	try {
		properties.load(is);
	} finally {
		is.close();
	}
	
	for(Enumeration e = properties.keys(); e.hasMoreElements();){
		
		String key = (String) e.nextElement();
		if(key.startsWith("include.file")){
			String value = (String) properties.get(key);
			Properties additionalProp = loadProperties(value);
			if(additionalProp != null){
				for(Enumeration ne = additionalProp.keys(); ne.hasMoreElements();){
					
					String name = (String)ne.nextElement();
					if(properties.containsKey(name)){
						continue;
					}
					properties.put(name, additionalProp.get(name));
				}
			}
			properties.remove(key);
			// restart the scan, the key set has changed
			e = properties.keys();
		}
		
	}//for loop
	
	return properties;
}


/**
 * Only the first character of separator is used. A separator at index 0 is skipped, a trailing
 * separator adds nothing, and adjacent separators give an empty element. For example, "a;;b" gives
 * [a, "", b] and ";a;" gives [a].
 */
public static Vector split(String line, String separator){
	
	Vector result = new Vector();
	
	if( line == null || separator == null)
		return result;
	
	StringBuffer currentWord = new StringBuffer("");
	char separatorChar = separator.charAt(0);
	char currentChar;
	
	for( int i = 0; i < line.length(); i++){
		
		currentChar = line.charAt(i);
		
		if(currentChar == separatorChar){
			if(i != 0){
				result.addElement(currentWord.toString());
				currentWord.delete(0, currentWord.length());
			}
		}else{
			currentWord.append(currentChar);
			if(i == line.length() - 1) {
				result.addElement(currentWord.toString());
				currentWord.delete(0, currentWord.length());
				break;
			}
		}
	}
	
	return result;
}


public static String[] splitToArray( String line, String separator ){
	
	Vector vec = split(line, separator);
	
	String[] result = new String[vec.size()];
	
	vec.copyInto(result);
	
	return result;
}//splitToArray(String, String)

}
