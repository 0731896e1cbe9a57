/*
 * Pairs an int key and a weight with a raw set of member keys; ints are boxed to Integer on add
 * and on lookup, so containsMember finds exactly the keys given to addMember.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class WeightedKeySet {
	public final int key;
	public final double weight;
	public final Set members;

	public WeightedKeySet(int key, double weight) {
		this.key = key;
		this.weight = weight;
		this.members = new HashSet();
	}

	public void addMember(int key) {
		this.members.add(key);
	}

	public double getWeight() {
		return weight;
	}

	public int getKey() {
		return key;
	}

	public boolean containsMember(int memberKey) {
		return members.contains(memberKey);
	}

}
