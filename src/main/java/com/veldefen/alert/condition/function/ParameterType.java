package com.veldefen.alert.condition.function;

/**
 * A list of parameter types.
 */
public enum ParameterType {

	/** Numeric parameter (ie: integer, etc.) */
	Number,

	/** Boolean parameter */
	Boolean

}
