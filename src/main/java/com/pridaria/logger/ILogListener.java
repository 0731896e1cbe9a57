/*
 * Callback receiving each logged entry's level, source, and message or throwable.
 */
package com.pridaria.logger;

public interface ILogListener {

	void log(int level, Object p, String message);
	
	void log(int level, Object p, Throwable e);	
}
