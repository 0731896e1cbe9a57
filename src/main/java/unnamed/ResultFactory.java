/*
 * Supplies a primary message, a secondary writable, and writables by index and key.
 */
package unnamed;

public abstract class ResultFactory {
   public abstract CodedMessage getPrimary();

   public abstract XmlWritable getSecondary();

   public abstract XmlWritable getByKey(int index, String key);
}
