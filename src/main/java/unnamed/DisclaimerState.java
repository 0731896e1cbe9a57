/*
 * Immutable record of a login disclaimer, its display text, and two flags for whether it was
 * accepted and whether it is mandatory; all fields are set once, in the constructor.
 */
package unnamed;

import com.veldefen.core.login.Disclaimer;

public class DisclaimerState {
    public final boolean accepted;
    public final boolean mandatory;
    public final Disclaimer disclaimer;
    public final String text;

    /**
     * The first flag becomes accepted and the second becomes mandatory.
     */
    public DisclaimerState(boolean b, boolean b2, Disclaimer disclaimer, String text){
        accepted = b;
        mandatory = b2;
        this.disclaimer = disclaimer;
        this.text = text;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isMandatory() {
        return mandatory;
    }

	public Disclaimer getDisclaimer() {
		return disclaimer;
	}

	public String getText() {
		return text;
	}

}
