/*
 * Three check states, with allStates returning a new array on each call.
 */
package com.veldefen.ui.views;

public enum State {

	CHECKED, UNCHECKED, PARTIAL_CHECKED;
	public static State[] allStates() {
		return new State[] { CHECKED, UNCHECKED, PARTIAL_CHECKED };
	}

}
