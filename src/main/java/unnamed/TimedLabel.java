/*
 * Mutable pair of a label and a long timestamp, with getters and setters.
 */
package unnamed;

public class TimedLabel {

	public String label;
	public long timestamp;

	
	public TimedLabel( String pLabel, long pTimestamp ) {
		super();
		this.label = pLabel;
		this.timestamp = pTimestamp;
	}

	
	public long getTimestamp() {
		return timestamp;
	}


	public String getLabel() {
		return label;
	}


	public void setTimestamp( long pTimestamp ) {
		this.timestamp = pTimestamp;
	}


	public void setLabel( String pLabel ) {
		this.label = pLabel;
	}


}
