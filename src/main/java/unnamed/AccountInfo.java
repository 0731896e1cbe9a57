/*
 * Holds an account's numeric id and name as a mutable pair, with accessors and a toString that
 * prints both fields for logging.
 */
package unnamed;

public class AccountInfo {
	public int accountId;
	public String accountName;

	public int getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public String toString() {
		return "accountId: " + accountId + "; accountName: " + accountName;
	}
}
