package com.pridaria.logger;

import java.util.EventObject;

/**
 * Event carrying a string of input text.
 */
public class ConsoleEvent extends EventObject {
	protected String input;
	
	public ConsoleEvent(
			Object			src,
			String			input) {
		super(src);
		this.input = input;
	}

	/**
	 * @return The input text carried by the event.
	 */
	public String getInputText() {
		return input;
	}
	
}
