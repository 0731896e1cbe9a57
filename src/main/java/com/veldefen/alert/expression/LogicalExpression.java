package com.veldefen.alert.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.veldefen.alert.expression.Operator.BinaryOperator;
import com.veldefen.alert.expression.Operator.NotOperator;
import com.veldefen.alert.expression.Operator.UnaryOperator;

import unnamed.BooleanSetting;
import unnamed.Identifier;
import unnamed.MessageException;
import unnamed.ParenToken;

/**
 * Holds a condition as a list of infix terms (operands, operators and parenthesis tokens) plus the
 * operands available to it. Validates the terms, converts them to postfix, evaluates them and
 * edits them.
 */
public class LogicalExpression {

	public List<Identifier> terms = new ArrayList<Identifier>();

	public List<Identifier> operands = new ArrayList<Identifier>();

	/**
	 * Null arguments keep the empty default lists. Non-null lists are stored as given, not copied,
	 * so changes made through this object show in the caller's lists and vice versa.
	 */
	public LogicalExpression(List infixTerms, List operands) {
		if (infixTerms != null) {
			this.terms = infixTerms;
		}
		if (operands != null) {
			this.operands = operands;
		}
	}

	public void addTerm(Identifier term) {
		terms.add(term);
	}

	/**
	 * Checks whether the term before the specified index may be followed by a binary operator.
	 */
	public boolean isValidBeforeBinaryOperator(int index) {
		// getTerm returns null before the first term, so a binary operator can never start the
		// expression; it must follow an operand or a right parenthesis.
		Identifier previous = getTerm(index - 1);

		return (previous != null && (previous instanceof MessageException || previous
				.equals(ParenToken.CLOSE_PAREN)));
	}

	/**
	 * Checks whether the term before the specified index may be followed by a left parenthesis.
	 */
	public boolean isValidBeforeOpenParen(int index) {
		// A null previous term means the start of the expression, where an open parenthesis is
		// allowed.
		Identifier previous = getTerm(index - 1);

		return (previous == null || previous instanceof UnaryOperator
				|| previous instanceof BinaryOperator || previous
					.equals(ParenToken.OPEN_PAREN));
	}

	/**
	 * Checks whether the term before the specified index may be followed by an operand.
	 */
	public boolean isValidBeforeOperand(int index) {
		Identifier previous = getTerm(index - 1);

		return (previous == null || previous instanceof UnaryOperator
				|| previous instanceof BinaryOperator || previous
					.equals(ParenToken.OPEN_PAREN));
	}

	/**
	 * Checks whether a right parenthesis at the specified index has an unmatched
	 * left parenthesis before it and follows an operand or a right parenthesis.
	 */
	public boolean isValidBeforeCloseParen(int index) {
		// Scans backwards, counting right parentheses against left ones. The count reaches -1 only
		// at a left parenthesis not closed before this index. Example: for ( A ) ) the scan from
		// the last term ends at 0, so that term is rejected.
		int openParenCount = 0;
		int i = index;

		for (i = index - 1; i >= 0; i--) {
			Identifier previous = getTerm(i);

			if (previous == ParenToken.CLOSE_PAREN) {
				openParenCount++;
			} else if (previous == ParenToken.OPEN_PAREN) {
				openParenCount--;

				if (openParenCount == -1) {
					break;
				}
			}
		}

		// Once a matching left parenthesis is found, the term before must also end an operand, as
		// for a binary operator.
		if (openParenCount < 0) {
			Identifier previous = getTerm(index - 1);

			return (previous != null && (previous instanceof MessageException || previous
					.equals(ParenToken.CLOSE_PAREN)));
		}

		return false;
	}

	/**
	 * Checks whether the term before the specified index may be followed by a unary operator.
	 */
	public boolean isValidBeforeUnaryOperator(int index) {
		// Unlike an operand, a unary operator may not follow another unary operator, so NOT NOT A
		// is reported.
		Identifier previous = getTerm(index - 1);

		return (previous == null || previous instanceof BinaryOperator || previous
				.equals(ParenToken.OPEN_PAREN));
	}

	/**
	 * Evaluates this alert condition.
	 *
	 * @return the values of the operands and of every evaluated sub-expression.
	 * @throws LogicalExpressionException
	 *           if the condition can't be evaluated because the expression is
	 *           invalid.
	 */
	public List evaluate(TreeMap messageValues)
			throws LogicalExpressionException {
		// The result starts with every supplied value in ascending key order (TreeMap order),
		// followed by each computed sub-expression in evaluation order.
		List partialSettings = new ArrayList();
		Iterator entryIterator = messageValues.entrySet().iterator();

		while (entryIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) entryIterator.next();
			partialSettings.add(new BooleanSetting((String) entry.getKey(),
					(Boolean) entry.getValue()));
		}

		Stack evaluationStack = new Stack();
		// If conversion fails, toPostfix throws a LogicalExpressionException, which is passed on
		// to the caller.
		List postFixTerms = toPostfix();
		Iterator iterator = postFixTerms.iterator();

		// Use a stack to evaluate
		while (iterator.hasNext()) {
			Identifier id = (Identifier) iterator.next();
			BooleanSetting boolSetting;

			if (id instanceof UnaryOperator) {
				UnaryOperator unaryOp = (UnaryOperator) id;

				try {
					BooleanSetting operand = (BooleanSetting) evaluationStack
							.pop();
					boolSetting = new BooleanSetting(unaryOp.toString() + " ("
							+ operand.getKey() + ")", unaryOp.evaluate(operand
							.getValue()));
					evaluationStack.push(boolSetting);
					partialSettings.add(boolSetting);
				} catch (EmptyStackException e) {
					throw new LogicalExpressionException(unaryOp.toString()
							+ " requires an operand.");
				}
			} else if (id instanceof BinaryOperator) {
				BinaryOperator binOp = (BinaryOperator) id;

				try {
					// The right operand was pushed last, so it is popped first.
					BooleanSetting operand2 = (BooleanSetting) evaluationStack
							.pop();
					BooleanSetting operand1 = (BooleanSetting) evaluationStack
							.pop();
					// Keys describe the sub-expression. With A=true and B=false, A AND NOT B
					// yields A=true, B=false, NOT (B)=true, (A AND NOT (B))=true.
					boolSetting = new BooleanSetting("(" + operand1.getKey()
							+ " " + binOp.toString() + " " + operand2.getKey()
							+ ")", binOp
							.evaluate(operand1.getValue(), operand2.getValue()));
					evaluationStack.push(boolSetting);
					partialSettings.add(boolSetting);
				} catch (EmptyStackException e) {
					throw new LogicalExpressionException(binOp.toString()
							+ " requires two operands.");
				}
			} else if (id instanceof MessageException) {
				String key = id.getValue();
				Boolean value = (Boolean) messageValues.get(key);

				// Every operand in the expression needs a value in messageValues; a missing or
				// null value stops evaluation.
				if (value == null) {
					throw new LogicalExpressionException(
							"Unable to evaluate expression, unspecified value for operand "
									+ key + ".");
				}

				evaluationStack.add((new BooleanSetting(key, value)));
			}
		}

		return partialSettings;
	}

	/**
	 * Gets the term token at the specified index.
	 *
	 * @param index
	 *          the index of the token to return
	 */
	public Identifier getTerm(int index) {
		// Out-of-range indexes, including -1, return null, which the isValidBefore methods read as
		// the start of the expression.
		return (index >= 0 && index < terms.size()) ? terms
				.get(index) : null;
	}

	public List getTerms() {
		return terms;
	}

	/**
	 * Gets postfixTerms
	 */
	public List getPostfixTerms() {
		List postfixTerms = new ArrayList();

		try {
			// Errors are printed and swallowed; callers receive an empty list instead of an
			// exception.
			postfixTerms = toPostfix();
		} catch (LogicalExpressionException exc) {
			System.err.println(exc.toString());
		}

		return postfixTerms;
	}

	/**
	 * Gets a list of operands that exist but are not used in the expression.
	 */
	public List getUnusedOperands() {
		List unusedOperands = new ArrayList();

		System.out.println("Infix terms: "
				+ Arrays.toString(terms.toArray()));

		// An operand counts as used when any term equals it; with no operands the result is empty.
		operand_loop: for (Identifier performableOperand : operands) {
			for (Identifier conditionTerm : terms) {
				if (conditionTerm.equals(performableOperand)) {
					continue operand_loop;
				}
			}

			unusedOperands.add(performableOperand);
		}

		return unusedOperands;
	}

	/**
	 * Checks that the parentheses are balanced (ie: number of left parens equals
	 * number of right parens).
	 *
	 * @return true if the parentheses are balanced; false otherwise
	 */
	public final boolean hasBalancedParentheses() {
		// Only the counts are compared, so ) A ( counts as balanced; order is checked by
		// isValidBeforeCloseParen.
		boolean isBalanced = false;
		int leftParenCount = 0;
		int rightParenCount = 0;

		for (Identifier term : terms) {

			if (ParenToken.OPEN_PAREN.equals(term)) {
				leftParenCount++;
			} else if (ParenToken.CLOSE_PAREN.equals(term)) {
				rightParenCount++;
			}
		}

		if (leftParenCount == rightParenCount) {
			isBalanced = true;
		}

		return isBalanced;
	}

	/**
	 * Removes the specified operand and its associated operators from this condition expression.
	 */
	public void removeOperand(MessageException remOperand) {

		try {
			// A failure in toPostfix is printed by the catch below and leaves the terms unchanged.
			ExpressionTree tree = new ExpressionTree(toPostfix());

			tree.removeOperandFromTree(remOperand);

			terms = tree.toTerms();

			// Operands are numbered by the first integer in their value, which may be negative.
			Pattern p = Pattern.compile("-?\\d+");
			Matcher rem = p.matcher(remOperand.getValue());

			if (rem.find()) {
				// We need to decrement all operand numbers that are greater than the
				// number of the operand being removed.
				int remNumber = Integer.parseInt(rem.group());

				Iterator infixTermIterator = terms.iterator();
				Matcher matcher;
				int number;

				while (infixTermIterator.hasNext()) {
					Identifier term = (Identifier) infixTermIterator.next();
					if (term instanceof MessageException) {
						MessageException operand = (MessageException) term;
						matcher = p.matcher(operand.getValue());
						if (matcher.find()) {
							number = Integer.parseInt(matcher.group());
							// Keeps numbering contiguous: after removing the operand numbered 2,
							// the one numbered 3 is renamed to 2 in place. Operands whose value
							// has no integer are left alone.
							if (number > remNumber) {
								number--;
								operand.setValue(matcher.replaceFirst("" + number));
							}
						}
					}
				}
			}

			// Removal can leave patterns such as A AND A, which simplify collapses.
			simplify();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Simplifies the infix expression: a binary operator is removed together
	 * with the term following it when the terms on either side of it are equal,
	 * and two consecutive NOT operators are removed.
	 */
	public final void simplify() {
		Identifier currentTerm;
		Identifier nextTerm;

		// The bound is re-read each pass because removals shrink the list.
		for (int i = 0; i < terms.size() - 1; i++) {
			currentTerm = terms.get(i);
			nextTerm = terms.get(i + 1);

			if (currentTerm instanceof BinaryOperator) {
				Operator op = (Operator) currentTerm;
				Identifier previous = getTerm(i - 1);
				Identifier before = getTerm(i - 2);
				Identifier after = getTerm(i + 2);

				// X op X reduces to X: A AND A becomes A. Both copies must belong to this
				// operator, so neither may be bound by a NOT or by an operator binding tighter.
				if (previous instanceof MessageException && previous.equals(nextTerm)
						&& (before == null || before.equals(ParenToken.OPEN_PAREN)
								|| before.equals(currentTerm) || (before instanceof BinaryOperator
										&& !((Operator) before).isNotHigherPrecedenceThan(op)))
						&& (after == null || after.equals(ParenToken.CLOSE_PAREN)
								|| (after instanceof BinaryOperator
										&& op.isNotHigherPrecedenceThan((Operator) after)))) {
					terms.remove(i + 1);
					terms.remove(i);
				}

			} else if (currentTerm instanceof NotOperator && nextTerm instanceof NotOperator) {
				// NOT NOT X reduces to X.
				terms.remove(currentTerm);
				terms.remove(nextTerm);
			}

		}

	}

	/**
	 * Transforms an expression in <i>infix form</i> such as <code>
	 * ( A AND NOT B ) OR ( C AND D )</code>
	 * into <i>postfix form</i>: <code>
	 * A B NOT AND C D AND OR</code>
	 * by iterating through the infix expression from left to right.
	 *
	 * <ul>
	 *   <li>Operands are simply appended to the postfix result.</li>
	 *   <li>When an operator is encountered, the top operator in the
	 *       stack is compared with the current operator. If the top
	 *       operator has an equal or lower precedence value, then it
	 *       is added to the result and popped from the stack. This
	 *       process is continued until the top of the stack holds no
	 *       such operator. Then, the new operator is pushed on the
	 *       stack.</li>
	 * 	 <li>If a left parentheses is encountered, the operator is
	 *       pushed on the stack.</li>
	 * 	 <li>If a right parentheses is encountered, the operators on
	 *       the stack are popped and appended to the result until
	 *       the left parentheses is found.</li>
	 * 	 <li>Once all terms have been processed, any operators still
	 *       on the stack are added to the result.</li>
	 * </ul>
	 */
	public final List toPostfix() throws LogicalExpressionException {
		List postfixTerms = new LinkedList();
		// Operator stack kept in a list with the top at index 0.
		List stack = new ArrayList();
		Iterator infixTermIterator = terms.iterator();

		while (infixTermIterator.hasNext()) {
			Identifier infixTerm = (Identifier) infixTermIterator.next();

			if (infixTerm == ParenToken.OPEN_PAREN) {
				stack.add(0, infixTerm);
			} else if (infixTerm == ParenToken.CLOSE_PAREN) {
				try {
					Identifier top;

					// Pops down to the matching left parenthesis, which itself is dropped. An
					// empty stack makes get(0) throw, meaning no left parenthesis was open.
					do {
						top = (Identifier) stack.get(0);
						stack.remove(0);

						if (top != ParenToken.OPEN_PAREN) {
							postfixTerms.add(top);
						}
					} while (top != ParenToken.OPEN_PAREN);
				} catch (IndexOutOfBoundsException exc) {
					throw new LogicalExpressionException("Missing left parenthesis.");
				}
			} else if (infixTerm instanceof UnaryOperator
					|| infixTerm instanceof BinaryOperator) {
				Identifier top = null;
				boolean compare = true;

				while (compare) {
					if (stack.isEmpty()) {
						compare = false;
					} else {
						top = (Identifier) stack.get(0);
					}

					// Pops while the top is an Operator whose precedence value is not above the
					// new one, so equal values group left to right: A AND B AND C becomes A B AND
					// C AND. An empty stack or a non-Operator on top ends the loop, and the new
					// operator is pushed.
					if (!compare
							|| top == null
							|| !(top instanceof Operator && ((Operator) top)
									.isNotHigherPrecedenceThan((Operator) infixTerm))) {
						compare = false;
						stack.add(0, infixTerm);
					} else { // move top of stack to result
						postfixTerms.add(top);
						stack.remove(0);
					}
				}
			} else if (infixTerm instanceof MessageException) {
				// Terms that are neither operands, operators nor parentheses are left out of the
				// postfix list.
				postfixTerms.add(infixTerm);
			}
		}

		// remaining operators on stack are added to the result
		while (!stack.isEmpty()) {
			Identifier top = (Identifier) stack.get(0);

			// It would be an error to encounter a left paren here
			// there should have been a match earlier
			if (top instanceof ParenToken) {
				throw new LogicalExpressionException("Unbalanced parentheses.");
			}

			postfixTerms.add(top);
			stack.remove(0);
		}

		return postfixTerms;
	}

	/**
	 * Validate that the expression is logically correct.
	 *
	 * @return <code>List</code> - the list of errors found
	 */
	public List validate() {
		List errorList = new ArrayList();
		Iterator infixTermIterator = terms.iterator();
		// index counts non-null terms and is incremented before the result is used, so index - 1
		// is the current term and index - 2 the one before it. Null terms are skipped without
		// advancing it.
		int index = 0;
		List termIndexes;

		while (infixTermIterator.hasNext()) {
			Identifier term = (Identifier) infixTermIterator.next();

			if (term == null) {
				continue;
			}

			boolean isValid;

			if (term instanceof MessageException) {
				isValid = isValidBeforeOperand(index++);
			} else if (term instanceof UnaryOperator) {
				isValid = isValidBeforeUnaryOperator(index++);
			} else if (term instanceof BinaryOperator) {
				isValid = isValidBeforeBinaryOperator(index++);
			} else if (term.equals(ParenToken.OPEN_PAREN)) {
				isValid = isValidBeforeOpenParen(index++);
			} else if (term.equals(ParenToken.CLOSE_PAREN)) {
				isValid = isValidBeforeCloseParen(index++);
			} else {
				// other terms are not checked
				index++;
				continue;
			}

			if (!isValid) {
				termIndexes = new ArrayList();
				termIndexes.add(index - 1);

				LogicalExpressionError exprError = null;

				if (index - 1 == 0) {
					// invalid first term
					exprError = new LogicalExpressionError(
							LogicalExpressionError.Reason.INVALID_FIRST_TERM,
							termIndexes);
				} else {
					// bad previous term
					termIndexes.add(index - 2);
					exprError = new LogicalExpressionError(
							LogicalExpressionError.Reason.UNEXPECTED_TERM, termIndexes);
				}

				errorList.add(exprError);
			}
		}

		if (!hasBalancedParentheses()) {
			errorList.add(new LogicalExpressionError(
					LogicalExpressionError.Reason.PARENTHESES_DONT_MATCH));
		}

		// Last term should be an operand or right paren
		Identifier lastTerm = getTerm(terms.size() - 1);
		// An empty expression has no last term, so it gets no OPERAND_REQUIRED error.
		if (lastTerm != null) {
			if (!(lastTerm instanceof MessageException)
					&& !lastTerm.equals(ParenToken.CLOSE_PAREN)) {
				termIndexes = new ArrayList();
				termIndexes.add(terms.size() - 1);

				errorList.add(new LogicalExpressionError(
						LogicalExpressionError.Reason.OPERAND_REQUIRED, termIndexes));
			}
		}

		// Find operands that have not been used
		List unusedOperands = getUnusedOperands();

		// Unused operands are reported once, without term indexes.
		if (unusedOperands.size() > 0) {
			errorList.add(new LogicalExpressionError(
					LogicalExpressionError.Reason.UNUSED_OPERANDS));
		}

		return errorList;
	}

}
