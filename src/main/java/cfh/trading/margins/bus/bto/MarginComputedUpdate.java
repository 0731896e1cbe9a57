package cfh.trading.margins.bus.bto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.IndexHolder;
import unnamed.NetPositionEntry;

/**
 * Margin update for a legal entity or for the aggregate account level.
 */
public class MarginComputedUpdate extends IndexHolder {
	
	/**
	 * Diferent codes for a margins update
	 */
	public static enum MarginComputedStatusCode {
		UPDATE_AVAILABLE((byte)0), UPDATE_UNAVAILABLE((byte)1);
		
		private byte value;

		/**
		 * Enum constants are built before the enum's other static fields are initialized, so
		 * registration goes through getCodeMap, which creates the map on first use.
		 */
		MarginComputedStatusCode(byte value) {
			this.value = value;
			getCodeMap().put(value, this);
		}
		
		public byte getValue() {
			return value;
		}

		/**
		 * Keys are boxed Byte values, so the lookup must pass a byte; an unknown code returns
		 * null.
		 */
		public static MarginComputedStatusCode fromCode(byte code) {
			return (MarginComputedStatusCode) getCodeMap().get(code);
		}
		
		// filled by the constructors, so it gets no initializer here
		public static Map codeMap;

		public static synchronized Map getCodeMap() {
			if (codeMap == null) {
				codeMap = new HashMap();
			}
			return codeMap;
		}
	}; 
	
	/**
	 * Code representing if the amount is "Available" or not 
	 */
	public MarginComputedStatusCode statusCode;
	
	/**
	 * Details of the update
	 */
	public String details;
	
	/**
	 * Margin computed
	 */
	public double marginComputed;
	
	/**
	 * The entity id
	 */
	public int entityId;
	
	/**
	 * If the update is for the aggregate account level or for specific legal entity
	 */
	public boolean accountLvl;
	
	/**
	 * Current usage ratio
	 */
	public double ratio;
	
	/**
	 * Always written by the serializer, with no unset marker; defaults to 0.
	 */
	public double availableToTrade;
	
	/**
	 * Always written, like availableToTrade; defaults to 0.
	 */
	public int currentLevel;
	
	/**
	 * If the openPL has changed this field is added otherwise is -1
	 */
	public double openPL = -1;
	
	/**
	 * If the closedPL has changed this field in added otherwise is -1
	 */
	public double closedPL = -1;
	
	/**
	 * If the balance has changed this field is added otherwise is -1
	 */
	public double balance = -1;
	
	/**
	 * Available non Cash collateral
	 */
	public double nonCashCollateral = -1;
	
	/**
	 * Net Open Position
	 */
	public double netOpenPosition = -1;
	
	/**
	 * Credit limit available for NOP
	 */
	public double creditLimitNOP = Double.NaN;
	
	/**
	 * Roll
	 */
	public double roll = Double.NaN;
	
	/**
	 * Pending fees
	 */
	public double pendingFees = Double.NaN;
		
	/**
	 * List of risk control updates
	 */
	public List riskControlUpdates = null;

	/**
	 * Update type determines how to process the message by the client
	 */
	public MarginComputedUpdateType updateType = MarginComputedUpdateType.SNAPSHOT;
	
	/**
	 * Stays null unless field 18 is read or the setter is called.
	 */
	public NetPositionEntry[] netPositions;
	
	/**
	 * Optional doubles start at -1 or NaN, and the serializer writes each one only when it differs
	 * from its marker. So an actual value of exactly -1 for openPL, closedPL, balance,
	 * nonCashCollateral or netOpenPosition is never sent.
	 */
	public MarginComputedUpdate(){
		
		// writeUpdate leaves field 7 out while statusCode is null.
		statusCode = MarginComputedStatusCode.UPDATE_AVAILABLE;
		
	}
	
	public void setStatusCode(MarginComputedStatusCode code){
		statusCode = code;
	}
	
	/**
	 * NaN means unset, and the serializer then leaves field 14 out.
	 */
	public void setCreditLimitNOP(double d) {
		this.creditLimitNOP = d;
	}
	
	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}
	
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
		
	public void setMarginComputed(double marginComputed) {
		this.marginComputed = marginComputed;
	}
	
	public void setNetOpenPosition(double d) {
		this.netOpenPosition = d;
	}
			
	/**
	 * Stores the array itself, not a copy.
	 */
	public void setNetPositions(NetPositionEntry[] netPositions) {
		this.netPositions = netPositions;
	}
    
    public void setNonCashCollateral(double d) {
        this.nonCashCollateral = d;
    }
	
	
	public void setOpenPL(double d) {
		this.openPL = d;
	}
	
	public void setPendingFees(double d) {
		this.pendingFees = d;
	}
	
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	
	/**
	 * Elements must be BaseValueRecord instances, since the serializer casts each one. An empty
	 * list is not written.
	 */
	public void setRiskControlUpdates(List datetime) {
		this.riskControlUpdates = datetime;
	}
	
	/**
	 * NaN leaves field 16 unwritten; pending fees behave the same way with field 17.
	 */
	public void setRoll(double d) {
		this.roll = d;
	}
	
	/**
	 * Null leaves field 19 out of the written message.
	 */
	public void setUpdateType(MarginComputedUpdateType updateType) {
		this.updateType = updateType;
	}
    
	/**
	 * @return the availableToTrade
	 */
	public double getAvailableToTrade() {
		return availableToTrade;
	}
    
	/**
	 * @return the balance
	 */
	public double getBalance() {
		return balance;
	}
    
	/**
	 * @return the closedPL
	 */
	public double getClosedPL() {
		return closedPL;
	}
    
	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * @return the statusCode
	 */
	public MarginComputedStatusCode getStatusCode() {
		return statusCode;
	}
	
	public double getCreditLimitNOP() {
		return creditLimitNOP;
	}
	
	/**
	 * @return the currentLevel
	 */
	public int getCurrentLevel() {
		return currentLevel;
	}
	
	/**
	 * @return the entityId
	 */
	public int getEntityId() {
		return entityId;
	}
	
    /**
     * @return the marginComputed
     */
    public double getMarginComputed() {
        return marginComputed;
    }
	
	/**
	 * @return the netOpenPosition
	 */
	public double getNetOpenPosition() {
		return netOpenPosition;
	}
	
    /**
     * @return the netPositions
     */
    public NetPositionEntry[] getNetPositions() {
        return netPositions;
    }
    
    /**
     * @return the nonCashCollateral
     */
    public double getNonCashCollateral() {
        return nonCashCollateral;
    }
	
	/**
	 * @return the openPL
	 */
	public double getOpenPL() {
		return openPL;
	}
	
	public double getPendingFees() {
		return pendingFees;
	}
	
	/**
	 * @return the ratio
	 */
	public double getRatio() {
		return ratio;
	}
	
	/**
	 * @return the riskControlUpdates
	 */
	public List getRiskControlUpdates() {
		return riskControlUpdates;
	}
	
	public double getRoll() {
		return roll;
	}
	
	/**
	 * @return the updateType
	 */
	public MarginComputedUpdateType getUpdateType() {
		return updateType;
	}
	
	
	/**
	 * Converts the bto to string
	 * 
	 * @return the bto to string
	 */
	@Override
	public String toString(){
		// Arrays.toString prints "null" for a null netPositions rather than throwing.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("MarginComputedUpdate");
	    buffer.append(" [");
	    buffer.append("computedMarginStatusCode=");
	    buffer.append(statusCode);
	    buffer.append(", computedMarginDetails=");
	    buffer.append(details);
	    buffer.append(", marginComputed=");
	    buffer.append(marginComputed);
	    buffer.append(", entityId=");
	    buffer.append(entityId);
		    buffer.append(", accountLvl=");
		    buffer.append(accountLvl);
	    buffer.append(", ratio=");
	    buffer.append(ratio);
	    buffer.append(", availableToTrade=");
	    buffer.append(availableToTrade);
	    buffer.append(", currentLevel=");
	    buffer.append(currentLevel);
	    buffer.append(", openPL=");
	    buffer.append(openPL);
	    buffer.append(", closedPL=");
	    buffer.append(closedPL);
	    buffer.append(", balance=");
	    buffer.append(balance);
	    buffer.append(", nonCashCollateral=");
	    buffer.append(nonCashCollateral);
	    buffer.append(", netOpenPosition=");
	    buffer.append(netOpenPosition);
	    buffer.append(", creditLimitNOP=");
	    buffer.append(creditLimitNOP);
	    buffer.append(", roll=");
	    buffer.append(roll);
	    buffer.append(", pendingFees=");
	    buffer.append(pendingFees);
	    buffer.append(", riskControlUpdates=");
	    buffer.append(riskControlUpdates);
	    buffer.append(", updateType=");
	    buffer.append(updateType);
	    buffer.append(", netPositions=");
	    buffer.append(Arrays.toString(netPositions));
	    buffer.append("]");
		
	    return buffer.toString();
	}

	/**
	 * @return the accountLvl
	 */
	public boolean getAccountLvl() {
		return accountLvl;
	}

	/**
	 * @param accountLvl the accountLvl to set
	 */
	public void setAccountLvl(boolean accountLvl) {
		this.accountLvl = accountLvl;
	}

	/**
	 * @param availableToTrade the availableToTrade to set
	 */
	public void setAvailableToTrade(double availableToTrade) {
		this.availableToTrade = availableToTrade;
	}
    
	/**
	 * @param balance the balance to set
	 */
	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * @param closedPL the closedPL to set
	 */
	public void setClosedPL(double closedPL) {
		this.closedPL = closedPL;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(String details) {
		this.details = details;
	}
	
}
