/*
 * Base for alert conditions that carry an adjustment made of a mode, a sign and a value, plus
 * static helpers that apply it to a number or undo it. Mode -1 means no adjustment, mode 0 uses
 * the value as an absolute amount, and mode 1 treats it as a percentage. A sign of "+" adds, and
 * any other sign subtracts.
 */
package unnamed;

public abstract class Adjustment extends AlertCondition {
    public int mode = -1;
    public String sign = "+";
    public float value = 0.0f;

    /**
     * Example: 200 in mode 1 with 5 and "+" gives 5/100*200 = 10, so the result is 210; mode 0
     * with the same arguments gives 205. A mode other than -1, 0 or 1 leaves the amount at 0, so
     * the value is returned unchanged.
     */
    public static double applyAdjustment(double value2, int adjustmentMode, float adjustment, String sign2) {
        if (adjustmentMode == -1) {
            return value2;
        }
        double adjustemntValue = 0.0d;
        if (adjustmentMode == 0) {
            adjustemntValue = (double) adjustment;
        } else if (adjustmentMode == 1) {
            adjustemntValue = adjustment / 100.0f * value2;
        }
        // sign2 must not be null, since equals is called on it.
        if (sign2.equals("+")) {
            return value2 + adjustemntValue;
        }
        return value2 - adjustemntValue;
    }

    /**
     * Undoes applyAdjustment. In mode 1 the percentage was taken of the original value, so 210 in
     * mode 1 with 5 and "+" gives 200.
     */
    public static double revertAdjustment(double value2, int adjustmentMode, float adjustment, String sign2) {
        if (adjustmentMode == -1) {
            return value2;
        }
        double adjustemntValue = 0.0d;
        if (adjustmentMode == 0) {
            adjustemntValue = (double) adjustment;
        } else if (adjustmentMode == 1) {
            // The divisor is 100 plus or minus the percentage because the stored value already
            // includes it. With "-" and 5, 190 * 5/95 = 10, which gives back 200. A "-" adjustment
            // of 100 makes the divisor 0.
            adjustemntValue = adjustment / (sign2.equals("+") ? 100.0f + adjustment : 100.0f - adjustment) * value2;
        }
        if (sign2.equals("+")) {
            return value2 - adjustemntValue;
        }
        return value2 + adjustemntValue;
    }

    public float getValue() {
        return this.value;
    }

    public String getSign() {
        return this.sign;
    }

    /**
     * Any other sign, including null, yields "".
     */
    public String getSignCode() {
        if ("+".equals(this.sign)) {
            return "a";
        }
        if ("-".equals(this.sign)) {
            return "b";
        }
        return "";
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Returns "" for mode -1 and for any unknown mode.
     */
    public String getModeName() {
        int i = this.mode;
        if (i == 1) {
            return "perc";
        }
        if (i == 0) {
            return "pips";
        }
        return "";
    }

    public void setValue(float value2) {
        this.value = value2;
    }

    public void setSign(String sign2) {
        this.sign = sign2;
    }

    public void setMode(int mode2) {
        this.mode = mode2;
    }

    public void set(int mode2, float value2, String sign2) {
        setMode(mode2);
        setValue(value2);
        setSign(sign2);
    }
}
