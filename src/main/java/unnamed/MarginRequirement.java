/*
 * Mutable bean for one margin requirement: a code, a profile, initial and maintenance margins and
 * a ratio, each with a plain getter and setter.
 */
package unnamed;

import cfh.trading.commons.model.MarginRequirementProfile;

public class MarginRequirement {
    public String code;

    public MarginRequirementProfile profile;

    /**
     * The margins and the ratio are boxed Doubles, so they stay null until set. Callers that unbox
     * them must check for null first.
     */
    public Double initialMargin;

    public Double maintenanceMargin;

    public Double ratio;

    public Double getInitialMargin() {
        return initialMargin;
    }

    public Double getMaintenanceMargin() {
        return maintenanceMargin;
    }

    public String getCode() {
        return code;
    }

    public MarginRequirementProfile getProfile() {
        return profile;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setInitialMargin(Double initialMargin) {
        this.initialMargin = initialMargin;
    }

    public void setMaintenanceMargin(Double maintenanceMargin) {
        this.maintenanceMargin = maintenanceMargin;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setProfile(MarginRequirementProfile profile) {
        this.profile = profile;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }
}
