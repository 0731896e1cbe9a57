/*
 * Holds one broker name, and toString prints it as BrokerInfo [brokerName=...], with null shown as
 * "null".
 */
package unnamed;

public class BrokerInfo {
	
	public String brokerName;

	public String getBrokerName() {
		return brokerName;
	}

	public void setBrokerName(String brokerName) {
		this.brokerName = brokerName;
	}

	@Override
	public String toString() {
		return "BrokerInfo [brokerName=" + brokerName + "]";
	}
	
}
