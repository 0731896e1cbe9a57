/*
 * Mutable data holder for a margin requirement profile: id, name, owner, FX margin type, a default
 * FX spot margin and an optional daily max loss percent. The nested MarginType enum turns both
 * one-based ids and zero-based indexes into constants.
 */
package cfh.trading.commons.model;

public class MarginRequirementProfile {

    /**
     * 1 based margin type values
     * 
     */
    public enum MarginType {
        /**
         * Ids run from 1 to 3 in declaration order, which lets fromOneBased subtract one and look
         * up by position instead of searching by id.
         */
        REQUIREMENT_NO_NETTING(1), REQUIREMENT_WITH_NETTING(2), CREDIT_LIMIT(3);

        private int id;

        private MarginType(int id) {

            this.id = id;
        }

        public static MarginType fromOneBased(int i) {
            // Example: fromOneBased(2) looks up index 1 and returns REQUIREMENT_WITH_NETTING,
            // while 0 or 4 give null.
            return fromIndex(i - 1);
        }

        public static MarginType fromIndex(int i) {

            // Indexes outside the range return null instead of throwing.
            if (i >= 0 && i < MarginType.values().length)
                return MarginType.values()[i];

            return null;
        }

        /**
         * 1 based id
         * 
         * @return the id
         */
        public int getId() {
            return id;
        }
    }

    public int id;

    public String name;

    public MarginType fxMarginType;

    public double defaultFxSpotMargin;

    /**
     * Boxed, so unlike defaultFxSpotMargin this value can hold null.
     */
    public Integer dailyMaxLossPercent;

    public int owner;


    public Integer getDailyMaxLossPercent() {
        return dailyMaxLossPercent;
    }

    public double getDefaultFxSpotMargin() {
        return defaultFxSpotMargin;
    }

    public MarginType getFxMarginType() {
        return fxMarginType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOwner() {
        return owner;
    }

    public void setDailyMaxLossPercent(Integer dailyMaxLossPercent) {
        this.dailyMaxLossPercent = dailyMaxLossPercent;
    }

    public void setDefaultFxSpotMargin(double defaultFxSpotMargin) {
        this.defaultFxSpotMargin = defaultFxSpotMargin;
    }

    public void setFxMarginType(MarginType fxMarginType) {
        this.fxMarginType = fxMarginType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "MarginRequirementProfile [id=" + id + ", name=" + name + ", fxMarginType=" + fxMarginType + ", defaultFxSpotMargin="
                + defaultFxSpotMargin + ", dailyMaxLossPercent=" + dailyMaxLossPercent + ", owner=" + owner + "]";
    }

}
