/*
 * PrintWriter that copies each overridden print, println and write call to two wrapped writers,
 * primary first, and forwards flush and close to both. Passing it to Logger.setPrintWriter or
 * returning it from a LoggerClient makes every logged line, which StreamLogger writes with
 * println(String), land in both destinations.
 */
package com.pridaria.logger;

import java.io.PrintWriter;

public class MultiPrintWriter extends PrintWriter {
	private PrintWriter primaryWriter;
	private PrintWriter secondaryWriter;

	/**
	 * The base class is given System.out with autoflush; the overridden methods below never use it
	 * and go to the two wrapped writers instead. Neither argument is checked, so a null one fails
	 * on the first call.
	 */
	public MultiPrintWriter(PrintWriter primaryWriter,
			PrintWriter secondaryWriter) {
		super(System.out, true);

		this.primaryWriter = primaryWriter;
		this.secondaryWriter = secondaryWriter;
	}

	/**
	 * Closes primary then secondary; the System.out stream held by the base class is not closed,
	 * since super.close is not called.
	 */
	public void close() {
		primaryWriter.close();
		secondaryWriter.close();
	}

	public void flush() {
		primaryWriter.flush();
		secondaryWriter.flush();
	}

	public void print(boolean arg0) {
		primaryWriter.print(arg0);
		secondaryWriter.print(arg0);
	}

	/**
	 * Each wrapped writer emits its own line separator.
	 */
	public void println() {
		primaryWriter.println();
		secondaryWriter.println();
	}

	public void write(char[] arg0) {
		primaryWriter.write(arg0);
		secondaryWriter.write(arg0);
	}

	public void print(char arg0) {
		primaryWriter.print(arg0);
		secondaryWriter.print(arg0);
	}

	public void println(boolean x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}

	public void write(char buf[], int off, int len) {
		primaryWriter.write(buf, off, len);
		secondaryWriter.write(buf, off, len);
	}

	public void print(char s[]) {
		primaryWriter.print(s);
		secondaryWriter.print(s);
	}

	public void println(char x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}

	public void write(int c) {
		primaryWriter.write(c);
		secondaryWriter.write(c);
	}

	public void print(double d) {
		primaryWriter.print(d);
		secondaryWriter.print(d);
	}

	public void println(char x[]) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}

	public void write(String s) {
		primaryWriter.write(s);
		secondaryWriter.write(s);
	}

	public void print(float f) {
		primaryWriter.print(f);
		secondaryWriter.print(f);
	}

	public void println(double x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}

	public void write(String s, int off, int len) {
		primaryWriter.write(s, off, len);
		secondaryWriter.write(s, off, len);
	}

	public void print(int i) {
		primaryWriter.print(i);
		secondaryWriter.print(i);
	}

	public void println(float x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}

	public void print(long l) {
		primaryWriter.print(l);
		secondaryWriter.print(l);
	}

	public void println(int x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}

	public void print(Object obj) {
		primaryWriter.print(obj);
		secondaryWriter.print(obj);
	}

	public void println(long x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}

	public void print(String s) {
		primaryWriter.print(s);
		secondaryWriter.print(s);
	}

	public void println(Object x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}	

	public void println(String x) {
		primaryWriter.println(x);
		secondaryWriter.println(x);
	}	

}
