/*
 * Activatable with a fixed active flag and no source; toString shows Active or New.
 */
package unnamed;

public final class EmptyStatus implements Activatable {
	public final boolean active;

	public EmptyStatus( boolean active) {
		this.active = active;
	}

	@Override
	public SessionState getSource() {
		return null;
	}

	@Override
	 public boolean isActive() {
		return active;
	}

	@Override
	 public String toString() {
		return "Empty{" + (isActive() ? "Active" : "New") + '}';
	}
}
