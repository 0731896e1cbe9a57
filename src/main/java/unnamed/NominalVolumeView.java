/*
 * Shows a nominal volume and its unit in a label, acting as an order-fields listener that reacts
 * only to take-profit values and ignores stop-loss, trailing distance and the price listener. Each
 * take-profit value replaces the stored volume after truncation to two decimals and rewrites the
 * label text.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NominalVolumeView implements OrderFieldsListener {

    public final VolumeLabel label;

    public String nominalVolumeUnit;
    public double nominalVolume;

    public NominalVolumeView(Context context, double nominalVolume, String nominalVolumeUnit) {
        this.nominalVolume = nominalVolume;
        this.nominalVolumeUnit = nominalVolumeUnit;

        // The initial volume goes to setValue; the label text with the unit is set only by the
        // first setTakeProfit.
        this.label = new VolumeLabel(context);
        label.setValue(this.nominalVolume);
    }

    @Override
    public void setStopLoss(double value) {
    }

    @Override
    public void setTakeProfit(double value) {
        // Fixed symbols so the formatted text can always be parsed back
        final DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // DOWN truncates toward zero, so 1.239 gives 1.23 and -1.239 gives -1.23. The label uses
        // Double's own text, so 2.0 is formatted as 2 but shown as 2.0 followed by the unit.
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String quantity = decimalFormat.format(value);
        this.nominalVolume = Double.parseDouble(quantity);
        this.label.setLabel(nominalVolume + " " + nominalVolumeUnit);
    }

    @Override
    public void setTrailingDistance(double value) {
    }

    @Override
    public void setPriceListener(OrderStateListener listener) {
    }

    @Override
    public View getView() {
        return this.label;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.label.setEnabled(enabled);
    }

    public final class VolumeLabel extends GradusPanel {
        public VolumeLabel(Context context) {
            super(context);
            // The label starts disabled until setEnabled(true) is called on the view.
            setEnabled(false);
            this.refresh();
        }

        @Override
        public float getValueWeight() {
            return 0.7F;
        }

        @Override
        public float getLabelWeight() {
            return 0.25F;
        }

        @Override
        public String getLabelText() {
            String text;
            // A null text shows as an empty label.
            if (getText() == null) {
                text = "";
            } else {
                text = getText();
            }

            return text;
        }
    }
}
