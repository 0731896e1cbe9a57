/*
 * Kinds of study parameter: integer, double, boolean and Algo.
 */
package com.veldefen.alert.util;

public enum StudyParameterType {
	Integer, Double, Boolean, Algo
}
