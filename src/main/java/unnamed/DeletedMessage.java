/*
 * An AlertRecord for an alert that has been deleted. It adds the deletion time and reason, plus
 * the owner and push devices as separately set strings. toString appends the time and reason to
 * the base record's text.
 */
package unnamed;

import java.util.Date;

public class DeletedMessage extends AlertRecord
{
	/**
	 * Milliseconds since the epoch, as toString passes it to new Date.
	 */
	public long deletedAt;
	public int reason;
	/** The owner of the alert and the push devices it was sent to, as the alert list reports them. */
	public String userId;
	public String pushDevices;
	
	/**
	 * Passes -1 in the superclass's third argument position. userId and pushDevices are not set
	 * here and stay null until their setters run.
	 */
	public DeletedMessage(int id, String description, int type, 
                            String alertCode,
                            String value,
                            String smsNumber, String smsSender, String smsText,
			    String mailAdress, String mailText,
                            long deletedAt, 
                            int reason,
                            String reference)
	{
            super(id, description, -1, type, alertCode, value, smsNumber, smsSender, smsText, mailAdress, mailText, reference);
            this.deletedAt = deletedAt;
            this.reason = reason;
	}

	public long getDeletedAt() {
		return deletedAt;
	}

	public int getReason() {
		return reason;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPushDevices() {
		return pushDevices;
	}

	public void setPushDevices(String pushDevices) {
		this.pushDevices = pushDevices;
	}
        
        /**
         * The base text comes first, then the deletion time in the default Date format and the
         * numeric reason, each on its own line.
         */
        public String toString() {
            return super.toString() +
            "deleted in:"+new Date(deletedAt)+"\n reason:"+reason+"\n";
        }
        
        

}
