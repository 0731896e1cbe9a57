/*
 * Wraps a ValueSlider, which extends GradusPanel, as a view provider for entering a labelled
 * numeric value. The slider reports edits through onValueChanged, which passes through applyValue
 * and notifyValue to store the value and tell the ValueListener. Order-enabled changes on the
 * slider are relayed to the OrderStateListener. validate reads the slider's readiness and can show
 * a toast when it is not ready.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;

public class ValueSliderControl implements ViewProvider {
   public String label;
   public double value;
   public OrderStateListener valueListener;
   public ValueListener listener;
   public ValueSlider slider;

   public ValueSliderControl(Context context, ValueListener listener, double value, double step) {
      this.value = value;
      this.listener = listener;
      this.slider = new ValueSlider(context);
      this.slider.setStep(step);
      // Whole numbers get no decimals, others at most two.
      int decimals;
      if ((int)value == value) {
         decimals = 0;
      } else {
         decimals = 2;
      }

      // For a fractional value, the digits after the dot in String.valueOf decide the count. "1.5"
      // has one digit, so 1 decimal; "1.25" gives 2; "1.125" has 3 digits, more than 2, so
      // decimals stays 2. A form such as "1.0E-4" also counts the exponent characters, so it stays
      // at 2 as well.
      if (decimals != 0) {
         String text = String.valueOf(value);
         int dotIndex = text.indexOf(".");
         if (dotIndex > 0) {
            // The substring starts at the dot, hence the minus one.
            int fractionDigits = text.substring(dotIndex).length() - 1;
            if (fractionDigits <= 2) {
               decimals = fractionDigits;
            }
         }
      }

      this.slider.setValue(value);
      this.slider.setMarkerCount(decimals);
   }

   public static String getLabel(ValueSliderControl control) {
      return control.label;
   }

   public static OrderStateListener getValueListener(ValueSliderControl control) {
      return control.valueListener;
   }

   public static void applyValue(ValueSliderControl control, double value) {
      control.notifyValue(value);
   }

   public void setSliderValue(double value) {
      this.slider.setMaxValue(value);
   }

   public void setValue(double value) {
      this.value = value;
      this.slider.setValue(value);
   }

   /**
    * Pushes the slider's current readiness to a newly attached listener. Passing false to validate
    * keeps the toast from appearing during attachment.
    */
   public void setValueListener(OrderStateListener valueListener) {
      this.valueListener = valueListener;
      if (valueListener != null) {
         valueListener.setOrderEnabled(this.validate(false));
      }

   }

   public void updateSlider(double value) {
      this.slider.setMinValue(value);
   }

   @Override
   public View getView() {
      return this.slider;
   }

   /**
    * Reads the slider's current value rather than the value field, which setValue and notifyValue
    * update.
    */
   public double getValue() {
      return this.slider.getCurrentValue();
   }

   public int getDecimals() {
      return this.slider.getDecimals();
   }

   public boolean validate(boolean showError) {
      boolean ready = this.slider.isReady();
      if (showError && !ready) {
         Toast.makeText(this.slider.getContext(), "Volume not valid", Toast.LENGTH_SHORT).show();
      }

      return ready;
   }

   /**
    * Stores the value in the field first, then notifies the ValueListener if one is set.
    */
   public final void notifyValue(double value) {
      this.value = value;
      if (this.listener != null) {
         this.listener.onValueChanged2(value);
      }

   }

   public void setPrecisionIndex(int index) {
      this.slider.setLineWidth(index);
   }

   /**
    * Stores the label for getLabelText and also sets the slider text when a slider exists.
    */
   public void setLabel(String label) {
      this.label = label;
      if (this.slider != null) {
         this.slider.setText(label);
      }

   }

   public void setEnabled(boolean enabled) {
      this.slider.setEnabled(enabled);
   }

    public interface ValueListener {
        void onValueChanged2(double value);
    }

    public class ValueSlider extends GradusPanel {
      public ValueSlider(Context context) {
         super(context);
      }

      @Override
      public void setOrderEnabled(boolean enabled) {
         super.setOrderEnabled(enabled);
         if (ValueSliderControl.getValueListener(ValueSliderControl.this) != null) {
            ValueSliderControl.getValueListener(ValueSliderControl.this).setOrderEnabled(enabled);
         }

      }

      @Override
      public String getLabelText() {
         // A null label falls back to the default slider label resource.
         String text = ValueSliderControl.getLabel(ValueSliderControl.this);
         if (text == null) {
            text = AbstractBaseApplication.resources.getString(StringRes.defaultSliderLabel);
         } else {
            text = ValueSliderControl.getLabel(ValueSliderControl.this);
         }

         return text;
      }

      /** The decimals given through setMarkerCount, kept by the gauge as its input mode. */
      public int getDecimals() {
         return gauge.inputMode;
      }

      @Override
      public float getLabelWeight() {
         return 0.25F;
      }

      @Override
      public float getValueWeight() {
         return 0.7F;
      }

      /**
       * Routes each slider edit into the outer control, so the value is stored and the
       * ValueListener hears of it.
       */
      @Override
      public void onValueChanged(double value) {
         ValueSliderControl.applyValue(ValueSliderControl.this, value);
      }
   }
}
