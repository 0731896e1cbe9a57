package com.veldefen.alert.expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import com.veldefen.alert.expression.Operator.BinaryOperator;
import com.veldefen.alert.expression.Operator.UnaryOperator;

import unnamed.Identifier;
import unnamed.MessageException;
import unnamed.ParenToken;

/**
 * This class represents an expression in the form of a tree.
 */
public class ExpressionTree {

	/**
	 * Null until a non-empty postfix list is read.
	 */
	public Node2 root = null;

	public class Node2 {
		public Identifier term;

		public Node2 parent;

		public Node2 left;

		public Node2 right;

		public Node2(Identifier term) {
			this.term = term;
		}

		@Override
		public String toString() {
			return term.toString();
		}

	}

	/**
	 * Creates an instance from the provided postfix tokens.
	 *
	 * @param postfixTokens
	 *          a list of operand and operator tokens using
	 *          reverse polish notation
	 */
	public ExpressionTree(List postfixTokens) {
		// Every node becomes the root as it is read, so after a valid postfix list the root is the
		// last operator, or the single operand. Too few operands make Stack.pop throw
		// EmptyStackException.
		Stack stack = new Stack();

		for (Object postfixToken : postfixTokens) {
			Identifier token = (Identifier) postfixToken;
			Node2 node = new Node2(token);

			root = node;

			if (token instanceof MessageException) {
				stack.push(node);
			} else if (token instanceof Operator) {
				// A unary operator gets only a right child.
				Node2 rightNode = (Node2) stack.pop();
				Node2 parentNode = root;
				Node2 leftNode;

				parentNode.right = rightNode;
				rightNode.parent = parentNode;

				if (token instanceof BinaryOperator) {
					leftNode = (Node2) stack.pop();
					parentNode.left = leftNode;
					leftNode.parent = parentNode;
				}

				stack.push(root);
			}
		}

	}

	/**
	 * Removes the specified operand from the expression tree.
	 */
	public void removeOperandFromTree(MessageException remOperand) {
		removeOperandFrom(root, remOperand);
	}

	/**
	 * Removes the specified term and its parent operator from the the subtree
	 * starting from the specified node. This method works by traversing the
	 * tree and replacing the subtree having the same root as the term being
	 * removed with one of its leaf nodes.
	 */
	public final void removeOperandFrom(Node2 node, Identifier term) {
		// In-order walk. A matching node with no parent, such as a lone operand at the root, is
		// not removed.
		if (node != null) {
			removeOperandFrom(node.left, term);

			Identifier nodeTerm = node.term;

			if (nodeTerm != null && node.parent != null && nodeTerm.equals(term)) {
				Node2 parent = node.parent;

				node.parent = null;

				if (parent.left == node) {
					parent.left = null;
				} else {
					parent.right = null;
				}

				// A unary operator left without its operand is detached too, climbing until a
				// non-unary operator or the root is reached.
				while (parent.term instanceof UnaryOperator && parent != root) {
					Node2 grandparent = parent.parent;

					parent.parent = null;

					if (grandparent.left == parent) {
						grandparent.left = null;
					} else {
						grandparent.right = null;
					}

					parent = grandparent;
				}

				// Reaching the root makes its remaining child the new root.
				if (parent == root) {
					Node2 newRoot = root.left;

					if (newRoot != null) {
						root.left = null;
					} else {
						newRoot = root.right;
						root.right = null;
					}

					if (newRoot != null) {
						newRoot.parent = null;
					}
					root = newRoot;
				} else {
					// The binary parent is replaced in the grandparent by its remaining child:
					// removing B from (A AND B) OR C leaves A OR C.
					Node2 grandparent = parent.parent;
					Node2 leaf;
					if ((leaf = parent.left) != null) {
						if (grandparent.left == parent) {
							grandparent.left = leaf;
						} else {
							grandparent.right = leaf;
						}

						parent.left.parent = grandparent;
						parent.left = null;
					} else {
						if (grandparent.left == parent) {
							grandparent.left = parent.right;
						} else {
							grandparent.right = parent.right;
						}

						parent.right.parent = grandparent;
						parent.right = null;
					}

					parent.parent = null;
				}

			}

			removeOperandFrom(node.right, term);
		}
	}

	/**
	 * Performs an in-order traversal of the tree and returns its terms in a {@code List} of {@code Identifier} objects.
	 *
	 * @return a list of the {@code Identifier} terms in the expression.
	 */
	public List toTerms() {
		// removed the parentheses
		List infixTerms = new ArrayList();

		appendInOrder(root, infixTerms);

		int size = infixTerms.size();

		// For a binary root, its parentheses are the first and last terms; dropping them turns ( A
		// AND B ) into A AND B. A single operand gives one term.
		if (size > 2 && root.term instanceof BinaryOperator) {
			infixTerms.remove(--size);
			infixTerms.remove(0);
		}

		return infixTerms;
	}

	/**
	 * Performs an in-order traversal of the tree and appends to the specified list.
	 * Parentheses are added around operations involving two operands.
	 */
	public final void appendInOrder(Node2 node, List infixTerms) {
		if (node != null) {
			if (node.term instanceof BinaryOperator) {
				infixTerms.add(ParenToken.OPEN_PAREN);
			}

			appendInOrder(node.left, infixTerms);

			infixTerms.add(node.term);

			appendInOrder(node.right, infixTerms);

			if (node.term instanceof BinaryOperator) {
				infixTerms.add(ParenToken.CLOSE_PAREN);
			}
		}
	}

}
