/*
 * Holds one account's position limits, its per-instrument settings array, and enabled and visible
 * flags as public fields with matching accessors; toString renders them in a single bracketed
 * line.
 */
package unnamed;

public class AccountConfig {
	
	/**
	 * Starts at -1, so a config whose id was never set reads -1 here.
	 */
	public int accountId = -1;
	public double maxNop;
	public double maxNopByBBookManager;
	public InstrumentSettings[] instruments;
	public boolean enabled;
	public boolean visible;
	
	public int getAccountId() {
		return accountId;
	}
	
	public InstrumentSettings[] getInstruments() {
		return instruments;
	}
	
	public double getMaxNop() {
		return maxNop;
	}
	
	public double getMaxNopByBBookManager() {
		return maxNopByBBookManager;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setInstruments(InstrumentSettings[] instruments) {
		this.instruments = instruments;
	}
	
	public void setMaxNop(double maxNop) {
		this.maxNop = maxNop;
	}
	
	public void setMaxNopByBBookManager(double maxNopByBBookManager) {
		this.maxNopByBBookManager = maxNopByBBookManager;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("[");
		
		builder.append("accountId=");
		builder.append(accountId);
		
		builder.append("; maxNOP=");
		builder.append(maxNop);
		
		builder.append("; maxNOPByBBookManager=");
		builder.append(maxNopByBBookManager);
		
		builder.append("; isEnabled=");
		builder.append(enabled);
		
		// A null array leaves nothing after "instruments="; otherwise elements are joined with ",
		// " and none follows the last, so entries a and b print as "a, b". The visible flag is not
		// printed.
		builder.append("; instruments=");
		if (instruments != null) {
			for (int i = 0; i < instruments.length; i++) {
				if (i < instruments.length - 1) {
					builder.append(instruments[i] + ", ");
				} else {
					builder.append(instruments[i]);
				}
			}
		}
		
		builder.append("]");
		
		return builder.toString();
	}
	
}
