/*
 * Holds a fixed key, value and unit string triple together with an AccountStatusInfo reference.
 * That reference starts null and is attached later through setAccountStatus. The holder does no
 * formatting or checking of its own.
 */
package unnamed;

import com.veldefen.core.trading.AccountStatusInfo;

public class AccountStatusHolder {
	
	public final String key;
	public final String value;
	public final String unit;
	
	public AccountStatusInfo accountStatus;
	
	public AccountStatusHolder(String key, String value, String unit) {
		this.key = key;
		this.value = value;
		this.unit = unit;
	}
	
	public AccountStatusInfo getAccountStatus() {
		return accountStatus;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setAccountStatus(AccountStatusInfo accountStatus) {
		this.accountStatus = accountStatus;
	}	

}
