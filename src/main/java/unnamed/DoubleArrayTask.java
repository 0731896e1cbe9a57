/*
 * Feeds the inherited buffer from a DoubleSeries. The first update copies the whole series in, and
 * later updates take only the value at index 0. flagA records whether that full copy has already
 * happened.
 */
package unnamed;

public class DoubleArrayTask extends DerivedSeries {
   public DoubleSeries values;
   public boolean flagA;
   public boolean flagB;

   public DoubleArrayTask(Duplicable source, DoubleSeries values) {
      super(source);
      this.values = values;
   }

   public void setFlagA(boolean flag) {
      // Calls clear() before storing the flag, unlike setFlagAValue, which only stores it.
      this.clear();
      this.flagA = flag;
   }

   public DoubleSeries getValues() {
      return this.values;
   }

   public boolean isFlagA() {
      return this.flagA;
   }

   public boolean isFlagB() {
      return this.flagB;
   }

   public void setFlagAValue(boolean flag) {
      this.flagA = flag;
   }

   public void setFlagB(boolean flag) {
      this.flagB = flag;
   }

   public void pushValues() {
      this.setFlagAValue(true);
      // Sized to the series length, so every value from index 0 on is copied and handed to the
      // buffer in one addAll.
      double[] copy = new double[this.values.length()];
      this.values.copyTo(0, copy, 0, this.values.length());
      this.buffer.addAll(copy);
   }

   public void update(boolean append) {
      if (!this.isFlagA()) {
         this.pushValues();
      } else {
         // After the first load, only index 0 is read; append chooses buffer.append over
         // buffer.add.
         double value = this.values.getValue(0);
         if (append) {
            this.buffer.append(value);
         } else {
            this.buffer.add(value);
         }
      }
   }
}
