/*
 * Holds an account ID and the instrument IDs available to that account. The IDs are boxed
 * Integers, so array entries may be null.
 */
package unnamed;

import java.util.Arrays;

public class UserAvailableInstruments
{
    public Integer[] instruments;
    public int accountID;
    
    public int getAccountId() {
        return this.accountID;
    }
    
    public Integer[] getInstruments() {
        return this.instruments;
    }
    
    public void setAccountId(final int accountID) {
        this.accountID = accountID;
    }
    
    public void setInstruments(final Integer[] instruments) {
        this.instruments = instruments;
    }
    
    @Override
    public String toString() {
        // Arrays.toString lists each element, and prints "null" when the array is unset.
        return "UserAvailableInstruments [instruments=" + Arrays.toString(instruments) + ", accountID=" + this.accountID + "]";
    }
}
