/*
 * Holds one entity's id, name, credit limit and margin profile references as public fields, with
 * getters and setters for some of them. The class is abstract, so only subclasses are created. The
 * loaded marginRequirementProfile object and the marginRequirementProfileId number are separate
 * fields, and nothing in the class keeps them in step.
 */
package unnamed;

import cfh.trading.commons.model.MarginRequirementProfile;

import java.math.BigDecimal;

public abstract class CreditEntity  {

    public int id;

    public String name;

    /**
     * Boxed, so null means no profile id is set. Like marginActionProfileId below, it has no
     * accessor and is written only through the public field.
     */
    public Integer marginRequirementProfileId;

    public Integer marginActionProfileId;

    public BigDecimal creditLimit;

    public MarginRequirementProfile marginRequirementProfile;

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public int getId() {
        return id;
    }

    public MarginRequirementProfile getMarginRequirementProfile() {
        return marginRequirementProfile;
    }

    public String getName() {
        return name;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMarginRequirementProfile(MarginRequirementProfile marginRequirementProfile) {
        this.marginRequirementProfile = marginRequirementProfile;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints the two profile ids rather than the profile object. Any unset boxed field prints
        // as null.
        return "Entity [id=" + id + ", name=" + name + ", marginReqProfileID="
                + marginRequirementProfileId + ", marginActionProfileID=" + marginActionProfileId
                + ", creditLimit=" + creditLimit + "]";
    }
}
