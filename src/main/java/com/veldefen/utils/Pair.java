/*
 * Holds two values as one unit, with final references, an equality check that compares both parts
 * in a null-safe way, and a hash code built from both.
 */
package com.veldefen.utils;

import java.io.Serializable;

/**
 * 将两个对象作为一个单位处理。可以把这个类看成是不可变的。
 */
public class Pair<F, S> implements Serializable{
	private static final long serialVersionUID = -4882677493055402018L;
	/**
	 * 此对象的第一个不可变域。
	 */
	public final F first;

	/**
	 * 此对象的第二个不可变域。
	 */
	public final S second;

	/**
	 * 创建一个新的元组。
	 * 
	 * @param first
	 *            此对象的第一个域。
	 * @param second
	 *            此对象的第二个域。
	 */
	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * 工厂方法，以创建新的元组。
	 */
	public static <F, S> Pair<F, S> of(F first, S second) {
		return new Pair<F, S>(first, second);
	}

	/**
	 * 比较两个指定的对象以判断它们是否相等。如果两个对象都为null，则认为它们是相等的。
	 */
	public static boolean equal(Object first, Object last) {
		// Two nulls are equal and a null never equals a non-null; otherwise the result is
		// first.equals(last).
		return first == last || (first != null && first.equals(last));
	}

	/**
	 * 返回此对象和指定对象是否相等。
	 */
	@Override
	public boolean equals(Object that) {
		// instanceof also rejects null. Type arguments are erased, so pairs with different
		// declared types but equal parts compare equal.
		if (!(that instanceof Pair<?, ?>)) {
			return false;
		}

		Pair<?, ?> thatPair = (Pair<?, ?>) that;
		return equal(thatPair.first, first)
				&& equal(thatPair.second, second);
	}

	/**
	 * 返回对象哈希代码。
	 */
	@Override
	public int hashCode() {
		int h1 = (first == null ? 0 : first.hashCode());
		int h2 = (second == null ? 0 : second.hashCode());
		// Nulls count as 0; since x ^ x is 0, Pair.of(x, x) and Pair.of(null, null) both hash to
		// 0.
		return h1 ^ h2;
	}
}
