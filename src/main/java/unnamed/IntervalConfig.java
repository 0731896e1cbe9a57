/*
 * Holds three Integer values and a Boolean flag that are set once in the constructor and never
 * reassigned. No checks are made, so any of them may be null.
 */
package unnamed;

public class IntervalConfig {

	public final Integer first;

	public final Integer second;

	public final Integer third;

	public final Boolean flag;

	public IntervalConfig(final Integer first, final Integer second, final Integer third, final Boolean flag) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.flag = flag;
	}

	/**
	 * @return the second
	 */
	public Integer getSecond() {
		return second;
	}
	/**
	 * @return the first
	 */
	public Integer getFirst() {
		return first;
	}
	/**
	 * @return the third
	 */
	public Integer getThird() {
		return third;
	}
	/**
	 * @return the flag
	 */
	public Boolean getFlag() {
		return flag;
	}


}
