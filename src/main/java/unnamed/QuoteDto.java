/*
 * Plain mutable holder for one quote's settings: provider symbol, type, pip decimals, group name,
 * market code, name, delay and decimals. Each field is public and also has a getter and setter
 * that copy the value with no checks, so strings may be null and ints take any value.
 */
package unnamed;

public class QuoteDto {

   public String symbolProvider;

   public int type;

   public int pipDecimals;

   public String groupName;

   public String mktCode;

   public String name;

   public int delay;

   public int decimals;

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public int getPipDecimals() {
      return pipDecimals;
   }

   public void setPipDecimals(int pipDecimals) {
      this.pipDecimals = pipDecimals;
   }

   public String getGroupName() {
      return groupName;
   }

   public void setGroupName(String groupName) {
      this.groupName = groupName;
   }

   public String getMktCode() {
      return mktCode;
   }

   public void setMktCode(String mktCode) {
      this.mktCode = mktCode;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public int getDelay() {
      return delay;
   }

   public void setDelay(int delay) {
      this.delay = delay;
   }

   public String getSymbolProvider() {
      return symbolProvider;
   }

   public void setSymbolProvider(String symbolProvider) {
      this.symbolProvider = symbolProvider;
   }

   public int getDecimals() {
      return decimals;
   }

   public void setDecimals(int decimals) {
      this.decimals = decimals;
   }

   @Override
   public String toString() {
      // Only symbolProvider and name appear in the text.
      final StringBuffer sb = new StringBuffer("QuoteDto{").append("symbolProvider='").append(symbolProvider).append('\'').append(", name='").append(name).append('\'').append('}');
      return sb.toString();
   }
}
