/*
 * Mutable holder for a name, a short code and a long timestamp, with plain getters and setters and
 * no validation.
 */
package unnamed;

public class ValueRecord {

	public String name;
	public short code;
	public long timestamp;

	public String getName() {
		return name;
	}

	public short getCode() {
		return code;
	}

	public long getTimestamp() {
		return timestamp;
	}
	public void setName(String n) {
		this.name = n;
	}

	public void setCode(short c) {
		this.code = c;
	}

	public void setTimestamp(long ts) {
		this.timestamp = ts;
	}

}
