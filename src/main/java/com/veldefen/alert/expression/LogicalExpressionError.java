package com.veldefen.alert.expression;

import java.util.List;

/**
 * This class will track errors in a logical expression that have been reported by a expression validator.
 */
public class LogicalExpressionError {

	/**
	 * An enumeration of logical expression errors.
	 */
	public static enum Reason {

		/**
		 * validate lists the offending term's index first; UNEXPECTED_TERM also lists the index of
		 * the term before it.
		 */
		PARENTHESES_DONT_MATCH,
		OPERAND_REQUIRED,
		UNEXPECTED_TERM,
		INVALID_FIRST_TERM,
		UNUSED_OPERANDS;

	}

	/**
	 * Indexes into the expression's term list. Null when the error is not tied to specific terms,
	 * as for unbalanced parentheses or unused operands.
	 */
	public List termIndexes;
	public Reason reason;

	/**
	 * Creates a new instance with the specified error reason and without term indexes.
	 * @param reason the error reason
	 */
	public LogicalExpressionError(Reason reason) {
		this(reason, null);
	}

	/**
	 * Creates a new instance with the specified error reason and expression term indexes.
	 * @param reason the error reason
	 * @param termIndexes the java.util.List of term indexes associated with the expression error
	 */
	public LogicalExpressionError(Reason reason, List termIndexes) {
		this.reason = reason;
		this.termIndexes = termIndexes;
	}

	/**
	 * Gets the error reason.
	 * @return the error reason
	 */
	public Reason getReason() {
		return reason;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String toString() {
		return "LogicalExpressionError [errorReason=" + reason + ", expressionTermIndexes=" + termIndexes + "]";
	}

}
