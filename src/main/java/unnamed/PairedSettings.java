/*
 * Holds optional chart settings that are filled from defaults and read through unboxing getters. A
 * reversed flag swaps which stored side each side getter returns.
 */
package unnamed;

public class PairedSettings {
    public Float ratio;
    public Float scale;
    public Integer offset;
    public Integer leftSide;
    public Integer rightSide;
    public Boolean visible;
    public boolean reversed;

    public PairedSettings(Float scale2, Integer offset2, Integer leftSide2, Integer rightSide2, Float ratio2, Boolean visible2) {
        this.scale = scale2;
        this.offset = offset2;
        this.leftSide = leftSide2;
        this.rightSide = rightSide2;
        this.ratio = ratio2;
        this.visible = visible2;
    }

    /**
     * Each of these getters unboxes its field, so it throws NullPointerException while that field
     * is still null.
     */
    public float getRatio() {
        return this.ratio;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * When not reversed, the left getter returns rightSide and the right getter returns leftSide.
     */
    public int getLeftSide() {
        return this.reversed ? this.leftSide : this.rightSide;
    }

    public int getRightSide() {
        return this.reversed ? this.rightSide : this.leftSide;
    }

    public float getScale() {
        return this.scale;
    }

    // Fills every unset value from the given defaults; the sides are taken crosswise.
    public void mergeDefaults(PairedSettings pairedSettings) {
        // Because the side getters swap again, a default that is not reversed copies straight
        // across. Defaults with leftSide 4 and rightSide 7 give leftSide 4 and rightSide 7, while
        // a reversed default gives 7 and 4. The reversed flag itself is not merged.
        if (this.scale == null) {
            this.scale = pairedSettings.getScale();
        }
        if (this.offset == null) {
            this.offset = pairedSettings.getOffset();
        }
        if (this.leftSide == null) {
            this.leftSide = pairedSettings.getRightSide();
        }
        if (this.rightSide == null) {
            this.rightSide = pairedSettings.getLeftSide();
        }
        if (this.ratio == null) {
            this.ratio = pairedSettings.getRatio();
        }
        if (this.visible == null) {
            this.visible = pairedSettings.isVisible();
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setReversed(boolean z) {
        this.reversed = z;
    }
}
