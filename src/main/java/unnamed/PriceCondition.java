/*
 * Price alert condition on one instrument: an operator and a price added to the adjustment fields
 * inherited from its parent. Prices are rounded to five decimals through a shared US-locale
 * formatter when set. Equality looks only at instrument, operator and price.
 */
package unnamed;

import com.veldefen.alert.condition.RelationalOperator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PriceCondition extends Adjustment {


    public RelationalOperator operator = null;
    public double price = -1.0d;
    /**
     * Shared by all instances; the static block fixes a dot as the decimal separator and turns
     * grouping off, so the output parses as a Double whatever the device locale.
     */
    public static DecimalFormat priceFormat = new DecimalFormat("#.00000");;

    static {
        DecimalFormatSymbols decimalFormatSymbols2 = new DecimalFormatSymbols(Locale.US);
        priceFormat.setDecimalFormatSymbols(decimalFormatSymbols2);
        priceFormat.setGroupingUsed(false);
        priceFormat.setMaximumFractionDigits(5);
    }

    public PriceCondition(LabeledValue instrument) {
        super();
        setInstrument(instrument);
        // New conditions start with GREATER as the operator and -1.0 as the price.
        setOperator(RelationalOperator.GREATER);
    }

    @Override
    public Object clone() {
        // The instrument is cloned rather than shared, so editing the clone's instrument leaves
        // this one unchanged; the price passes through setPrice again, which keeps an already
        // rounded value.
        PriceCondition priceCondition = new PriceCondition((LabeledValue) getInstrument().clone());
        priceCondition.setField(getField());
        priceCondition.setOffsetType(getOffsetType());
        priceCondition.setOffset(getOffset());
        priceCondition.setPipsDecimals(getPipsDecimals());
        priceCondition.setOperator(this.operator);
        priceCondition.setPrice(this.price);
        priceCondition.setMode(getMode());
        priceCondition.setValue(getValue());
        priceCondition.setSign(getSign());
        return priceCondition;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PriceCondition)) {
            return false;
        }
        PriceCondition priceCondition = (PriceCondition) obj;
        // Instruments match when they are the same reference or equal; offset, mode, value and the
        // other inherited fields are ignored.
        if (this.instrument == priceCondition.getInstrument() || this.instrument != null && this.instrument.equals(priceCondition.getInstrument())) {
            if (!this.operator.equals(priceCondition.operator)) {
                return false;
            }
            // Double.compare treats two NaN prices as equal and 0.0 as different from -0.0.
            if (Double.compare(this.price, priceCondition.price) != 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int getConditionVersion() {
        return 0;
    }

    public double getPrice() {
        return this.price;
    }

    public RelationalOperator getOperator() {
        return this.operator;
    }

    public String getOperatorSymbol() {
        RelationalOperator operator2 = this.operator;
        if (operator2 == null) {
            return null;
        }
        return operator2.getValue();
    }

    public void setPrice(double d) {
        try {
            // Rounds through the text form, e.g. 1.234567 formats as "1.23457" and reads back as
            // 1.23457; if formatting or parsing throws, the price becomes NaN.
            this.price = new Double(priceFormat.format(d)).doubleValue();
        } catch (Exception e) {
            this.price = Double.NaN;
        }
    }

    public void setOperator(RelationalOperator relationalOperator) {
        this.operator = relationalOperator;
    }

    public void setOperatorByName(String str) {
        // The operator is looked up from its string value by RelationalOperator.fromValue.
        this.operator = RelationalOperator.fromValue(str);
    }
}
