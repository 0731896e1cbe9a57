package unnamed;

import android.content.Context;

/**
 * The price slider of the protecting-distances (limit) panel. It is a SliderControl whose value
 * changes reach the listener as amount changes and whose check box reaches it as the pips
 * enabling, so one listener can tell this panel's slider from the trailing stop panel's.
 */
public class SliderPanel extends SliderControl {

    public SliderPanel(Context context, ValueListener listener) {
        super(context, adapt(listener));
    }

    public void setListener(ValueListener listener) {
        setListener(adapt(listener));
    }

    public static SliderListener adapt(final ValueListener listener) {
        if (listener == null) {
            return null;
        }
        return new SliderListener() {
            @Override
            public void onStopPriceChanged(double value) {
                listener.onAmountChanged(value);
            }

            @Override
            public void onTrailingEnabledChanged(boolean value) {
                listener.onPipsEnabledChanged(value);
            }
        };
    }

    public interface ValueListener {
        void onAmountChanged(double value);

        void onPipsEnabledChanged(boolean enabled);
    }
}
