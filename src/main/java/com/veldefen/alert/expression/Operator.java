package com.veldefen.alert.expression;

import java.util.ArrayList;
import java.util.List;

import unnamed.Identifier;

/**
 * Base class for the logical operators used in expressions.
 */

public abstract class Operator extends Identifier {

	/** The negation operator */
	public static final NotOperator NOT = new NotOperator();

	/** The logical AND operator */
	public static final AndOperator AND = new AndOperator();

	/** The logical OR operator */
	public static final OrOperator OR = new OrOperator();

	/** A list of the all of the unary operators */
	public static final List unaryOperators;

	/** A list of the all of the binary operators */
	public static final List binaryOperators;

	// Initialize the 'static' member variables
	static {
		// Runs after the static fields above are initialized in textual order, so NOT, AND and OR
		// are already set here.
		unaryOperators = new ArrayList();
		binaryOperators = new ArrayList();

		unaryOperators.add(NOT);

		binaryOperators.add(AND);
		binaryOperators.add(OR);
	}

	/**
	 * Abstract base class for operators that take exactly one operand.
	 */
	public static abstract class UnaryOperator extends Operator {

		/**
		 * Creates a new instance of this operator with the specified <code>String</code>
		 * representation.
		 */
		public UnaryOperator(String value) {
			super(value);
		}

		/**
		 * Evaluate this operation with the specified operand.
		 *
		 * @param operand
		 *          the boolean operand
		 *
		 * @return the result of the operation
		 */
		public abstract Boolean evaluate(Boolean operand);

	}

	/**
	 * Abstract base class for operators that take two operands.
	 */
	public static abstract class BinaryOperator extends Operator {

		/**
		 * Creates a new instance of this operator with the specified <code>String</code>
		 * representation.
		 */
		public BinaryOperator(String value) {
			super(value);
		}

		/**
		 * Evaluate this operation with the specified operands.
		 */
		public abstract Boolean evaluate(Boolean operand1, Boolean operand2);

	}

	public Operator(String value) {
		super(value);
	}

	/**
	 * Gets the operator's precedence. Operators with a lower value are
	 * evaluated first.
	 */
	public abstract int precedence();

	/**
	 * Determines whether this operator's precedence value is equal to or lower
	 * than that of the specified operator.
	 */
	public boolean isNotHigherPrecedenceThan(Operator operator) {
		// Lower values bind tighter: NOT 0, AND 1, OR 2, so A OR B AND C groups as A OR (B AND C).
		// toPostfix also pops an operator of equal value, grouping equal operators left to right.
		return this.precedence() <= operator.precedence();
	}

	/**
	 * This unary operator performs a <i>logical NOT</i> operation.
	 */
	public static class NotOperator extends UnaryOperator {

		public NotOperator() {
			super("NOT");
		}

		@Override
		public int precedence() {
			return 0;
		}

		@Override
		public Boolean evaluate(Boolean operand) {
			// A null operand throws NullPointerException on unboxing.
			return (operand ? Boolean.FALSE : Boolean.TRUE);
		}
	}

	/**
	 * This binary operator performs a <i>logical AND</i> operation.
	 */
	public static class AndOperator extends BinaryOperator {

		public AndOperator() {
			super("AND");
		}

		@Override
		public int precedence() {
			return 1;
		}

		@Override
		public Boolean evaluate(Boolean operand1, Boolean operand2) {
			// && short-circuits, so operand2 is unboxed only when operand1 is true; a null operand
			// that is reached throws NullPointerException.
			return (operand1 && operand2 ? Boolean.TRUE : Boolean.FALSE);
		}
	}

	/**
	 * This binary operator performs a <i>logical OR</i> operation.
	 */
	public static class OrOperator extends BinaryOperator {

		public OrOperator() {
			super("OR");
		}

		@Override
		public int precedence() {
			return 2;
		}

		@Override
		public Boolean evaluate(Boolean operand1, Boolean operand2) {
			// || short-circuits, so operand2 is unboxed only when operand1 is false.
			return (operand1 || operand2 ? Boolean.TRUE : Boolean.FALSE);
		}
	}

}
