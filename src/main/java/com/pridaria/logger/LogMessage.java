/*
 * Queued log line paired with the PrintWriter it goes to; the background writer thread prints it
 * later.
 */
package com.pridaria.logger;

import java.io.PrintWriter;

public class LogMessage {
	PrintWriter writer;
	String message;
	
	public LogMessage(PrintWriter writer, String message) {
		this.writer = writer;
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public PrintWriter getPrintWriter() {
		return writer;
	}
}
