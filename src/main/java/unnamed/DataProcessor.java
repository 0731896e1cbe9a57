/*
 * Decodes responses from an ExtendedDataInputStream into message objects and hands each one to a
 * MessageVisitor while holding lock. Most process methods read a request id, build the message and
 * store it through cacheMessage, then return that id to their caller. cacheMessage drops the
 * pending entry in cachedContent and puts the message in cache. Requests that have a
 * SortedItemBuilder in sortBuffers are collected in that builder and reported under the builder's
 * key. ShortCodeMessage values accumulate per request id, and computeDerivedFields uses the static
 * number helpers to add changes, percentages, ratios and extremes to them. Subclasses supply
 * readRecord and readNamedList.
 */
package unnamed;

import com.veldefen.swsapi.SwsApiClient;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public abstract class DataProcessor {
   /**
    * Shared by every formatValue call, and each call resets its maximum fraction digits. The
    * static block sets it to the US locale, at least two fraction digits and no grouping.
    */
   public static NumberFormat numberFormat;
   /**
    * Held around each visitor call, so visits from all threads using this processor run one at a
    * time.
    */
   public final Object lock = new Object();
   public SwsApiClient client;
   public MessageVisitor visitor;
   /**
    * Set when processAlertError receives code 1; nothing in this class clears it.
    */
   public boolean alertReceived;
   /**
    * Finished messages keyed by Integer request id, filled only through cacheMessage; a later
    * message for the same id replaces the earlier one.
    */
   public Hashtable cache;
   /**
    * One SortedItemBuilder per Integer request id; a request found here is collected and reported
    * under the builder's key instead of its own id.
    */
   public Hashtable sortBuffers;
   /**
    * Pending requests keyed by Integer id and read as ByteFlagValue. releaseRequest drops an entry
    * unless its flag is set, and computeDerivedFields reads PriceRequest entries from it by
    * message type.
    */
   public Hashtable cachedContent;

   public DataProcessor(SwsApiClient swsapi, MessageVisitor listener, Hashtable cache, Hashtable sortBuffers, Hashtable cachedContent) {
      this.client = swsapi;
      this.visitor = listener;
      this.alertReceived = false;
      this.cache = cache;
      this.sortBuffers = sortBuffers;
      this.cachedContent = cachedContent;
   }

   /**
    * Unboxes each element, so every entry must be a non-null Short or the cast fails; null input
    * gives null, and an empty array gives an empty result.
    */
   public static short[] toShortArray(Object[] values) {
      if (values == null) {
         return null;
      } else {
         short[] result = new short[values.length];

         for(int i = 0; i < values.length; ++i) {
            result[i] = (Short)values[i];
         }

         return result;
      }
   }

   // Fills in the fields derived from the received ones and returns the tags that were set.
   public static short[] computeDerivedFields(final ShortCodeMessage price, final Hashtable requests) {
      // Collects each tag in the order it is written, at most once per call; an empty list yields
      // an empty array, which processShortCodeMessage treats as nothing derived.
      final List changed = new ArrayList();
      // A missing or non-numeric tag 6 parses to NaN, so tag 10 serves as the current value; if
      // both are NaN, every step that needs it is skipped.
      double last = parseDouble(price.getName((short)6));
      if (Double.isNaN(last)) {
         last = parseDouble(price.getName((short)10));
      }

      double reference = parseDouble(price.getName((short)1));
      // All outputs share one digit count: the longer fraction of the two inputs, where a NaN
      // input counts as 4. Example: 12.345 and 12.3 give 3, so formatValue allows at most 3
      // fraction digits and never fewer than 2.
      int digits = Math.max(decimalPlaces(last), decimalPlaces(reference));
      if (!Double.isNaN(last) && !Double.isNaN(reference)) {
         // Each block writes the difference to one tag and the percentage of the base to the next.
         // Example: last 105 and reference 100 give 5 and 5, formatted as "5.00" with digits 1.
         double change = last - reference;
         double percent = percentOf(change, reference);
         price.putName((short)14, formatValue(change, digits));
         changed.add(Short.valueOf((short)14));
         price.putName((short)15, formatValue(percent, digits));
         changed.add(Short.valueOf((short)15));
      }

      // The same change-and-percentage pair repeats for six more bases; each pair of output tags
      // is written only when both last and that base parse.
      double base19 = parseDouble(price.getName((short)19));
      if (!Double.isNaN(last) && !Double.isNaN(base19)) {
         double change = last - base19;
         double percent = percentOf(change, base19);
         price.putName((short)31, formatValue(change, digits));
         changed.add(Short.valueOf((short)31));
         price.putName((short)32, formatValue(percent, digits));
         changed.add(Short.valueOf((short)32));
      }

      double base27 = parseDouble(price.getName((short)27));
      if (!Double.isNaN(last) && !Double.isNaN(base27)) {
         double change = last - base27;
         double percent = percentOf(change, base27);
         price.putName((short)33, formatValue(change, digits));
         changed.add(Short.valueOf((short)33));
         price.putName((short)34, formatValue(percent, digits));
         changed.add(Short.valueOf((short)34));
      }

      double base28 = parseDouble(price.getName((short)28));
      if (!Double.isNaN(last) && !Double.isNaN(base28)) {
         double change = last - base28;
         double percent = percentOf(change, base28);
         price.putName((short)35, formatValue(change, digits));
         changed.add(Short.valueOf((short)35));
         price.putName((short)36, formatValue(percent, digits));
         changed.add(Short.valueOf((short)36));
      }

      double base29 = parseDouble(price.getName((short)29));
      if (!Double.isNaN(last) && !Double.isNaN(base29)) {
         double change = last - base29;
         double percent = percentOf(change, base29);
         price.putName((short)45, formatValue(change, digits));
         changed.add(Short.valueOf((short)45));
         price.putName((short)46, formatValue(percent, digits));
         changed.add(Short.valueOf((short)46));
      }

      double base117 = parseDouble(price.getName((short)117));
      if (!Double.isNaN(last) && !Double.isNaN(base117)) {
         double change = last - base117;
         double percent = percentOf(change, base117);
         price.putName((short)118, formatValue(change, digits));
         changed.add(Short.valueOf((short)118));
         price.putName((short)119, formatValue(percent, digits));
         changed.add(Short.valueOf((short)119));
      }

      double base30 = parseDouble(price.getName((short)30));
      if (!Double.isNaN(last) && !Double.isNaN(base30)) {
         double change = last - base30;
         double percent = percentOf(change, base30);
         price.putName((short)37, formatValue(change, digits));
         changed.add(Short.valueOf((short)37));
         price.putName((short)38, formatValue(percent, digits));
         changed.add(Short.valueOf((short)38));
      }

      // A ratio is written only for a positive divisor, so a zero or negative value leaves tag 101
      // unset.
      double divisor24 = parseDouble(price.getName((short)24));
      if (!Double.isNaN(last) && !Double.isNaN(divisor24) && divisor24 > 0.0) {
         price.putName((short)101, formatValue(last / divisor24, digits));
         changed.add(Short.valueOf((short)101));
      }

      double divisor97 = parseDouble(price.getName((short)97));
      if (!Double.isNaN(last) && !Double.isNaN(divisor97) && divisor97 > 0.0) {
         price.putName((short)102, formatValue(last / divisor97, digits));
         changed.add(Short.valueOf((short)102));
         // Tag 103 is the inverse ratio as a percentage; example: divisor 2 and last 50 give 4.
         price.putName((short)103, formatValue(divisor97 * 100.0 / last, digits));
         changed.add(Short.valueOf((short)103));
      }

      // Products with tag 8, and later with tags 42 and 113, need only both numbers to parse; a
      // factor of zero still writes "0.00".
      double factor8 = parseDouble(price.getName((short)8));
      if (!Double.isNaN(last) && !Double.isNaN(factor8)) {
         price.putName((short)104, formatValue(factor8 * last, digits));
         changed.add(Short.valueOf((short)104));
      }

      double high = parseDouble(price.getName((short)2));
      double low = parseDouble(price.getName((short)3));
      double high43 = parseDouble(price.getName((short)43));
      double low44 = parseDouble(price.getName((short)44));
      // Stored extremes only move outward. Tags 43 and 21 take the high from tag 2 when it exceeds
      // them, and tags 44 and 22 take the low from tag 3 when it is below them. A stored extreme
      // that does not parse is left as it is.
      if (!Double.isNaN(high) && !Double.isNaN(high43) && high > high43) {
         price.putName((short)43, formatValue(high, digits));
         changed.add(Short.valueOf((short)43));
      }

      if (!Double.isNaN(low) && !Double.isNaN(low44) && low < low44) {
         price.putName((short)44, formatValue(low, digits));
         changed.add(Short.valueOf((short)44));
      }

      double high21 = parseDouble(price.getName((short)21));
      double low22 = parseDouble(price.getName((short)22));
      if (!Double.isNaN(high) && !Double.isNaN(high21) && high > high21) {
         price.putName((short)21, formatValue(high, digits));
         changed.add(Short.valueOf((short)21));
      }

      if (!Double.isNaN(low) && !Double.isNaN(low22) && low < low22) {
         price.putName((short)22, formatValue(low, digits));
         changed.add(Short.valueOf((short)22));
      }

      double factor42 = parseDouble(price.getName((short)42));
      if (!Double.isNaN(last) && !Double.isNaN(factor42)) {
         price.putName((short)112, formatValue(factor42 * last, digits));
         changed.add(Short.valueOf((short)112));
      }

      double factor113 = parseDouble(price.getName((short)113));
      if (!Double.isNaN(last) && !Double.isNaN(factor113)) {
         price.putName((short)114, formatValue(last * factor113, digits));
         changed.add(Short.valueOf((short)114));
      }

      // The pending request is looked up by the message type, not by its request id; an entry
      // there that is not a PriceRequest fails the cast.
      PriceRequest request = (PriceRequest)requests.get(new Integer(price.getType()));
      if (request != null) {
         String symbol = request.getSymbol();
         // Only the text before the last '|' is kept. Example: "ABC|X|Y" gives "ABC|X", and a
         // symbol without '|' is used whole.
         int separator = symbol.lastIndexOf('|');
         price.putName((short)105, separator > -1 ? symbol.substring(0, separator) : symbol);
         changed.add(Short.valueOf((short)105));
      }

      // Tag 106 takes the raw text of tag 6, or tags 10 and 11 joined when tag 6 reads "N/A"; it
      // stays unset if the result is still "N/A".
      String name = price.getName((short)6);
      if (name.equals("N/A")) {
         name = joinDifferingSuffix(price.getName((short)10), price.getName((short)11));
      }

      if (!name.equals("N/A")) {
         price.putName((short)106, name);
         changed.add(Short.valueOf((short)106));
      }

      // A "N/A" in tag 108 is replaced by "0", so that tag is never left as "N/A".
      if (price.getName((short)108).equals("N/A")) {
         price.putName((short)108, "0");
         changed.add(Short.valueOf((short)108));
      }

      return toShortArray(changed.toArray());
   }

   /**
    * Returns NaN for a zero base and exactly 0 for a zero change. The base's sign is dropped, so
    * the result follows the sign of the change. Example: change -5 on base -50 gives -10.
    */
   public static double percentOf(final double value, final double base) {
      if (Double.compare(base, 0.0d) == 0) {
         return Double.NaN;
      } else if (Double.compare(value, 0.0d) == 0) {
         return 0.0d;
      } else {
         return value * 100.0d / Math.abs(base);
      }
   }

   // Counts the trailing digits of the value's string form.
   public static int decimalPlaces(final double value) {
      // NaN counts as 4 places.
      if (Double.isNaN(value)) {
         return 4;
      }

      // The loop steps back from the end until it meets a non-digit. Example: "12.345" stops at
      // '.' after three digits, giving 3, and a whole number such as 100.0 gives 1.
      final String text = Double.toString(value);
      int i = text.length();
      int digits = -1;

      do {
         --i;
         ++digits;
      } while (Character.isDigit(text.charAt(i)));

      return digits;
   }

   public static String formatValue(final double value, final int digits) {
      if (Double.isNaN(value)) {
         return "-";
      } else {
         // At least 2 fraction digits show, from the static setup, and at most max(2, digits).
         // Example: 1.23456 with digits 3 gives "1.235" under the format's default rounding.
         int maxDigits = Math.max(2, digits);
         numberFormat.setMaximumFractionDigits(maxDigits);
         return numberFormat.format(value);
      }
   }

   // Appends "/" and the part of the second text from its first differing character on.
   public static String joinDifferingSuffix(String first, String second) {
      if (!first.equals("N/A") && !second.equals("N/A")) {
         // Throws on empty texts.
         first.substring(0, 1);
         second.substring(0, 1);
         String suffix = "/";
         boolean differs = false;
         int i = 0;

         // Compares the texts position by position up to the shorter length; from the first
         // differing position on, every following character of second is appended. Example:
         // "ABC12" and "ABD34" give "ABC12/D34". "ABC" and "ABCD" return "ABC" unchanged because
         // the extra character lies past the shorter length.
         while (i < first.length()) {
            if (i >= second.length()) {
               break;
            }

            String left = first.substring(i, i + 1);
            String right = second.substring(i, i + 1);
            if (differs || !left.equals(right)) {
               suffix = suffix + right;
               differs = true;
            }

            ++i;
         }

         if (!suffix.equals("/")) {
            first = first + suffix;
         }

         return first;
      } else {
         return first;
      }
   }

   /**
    * Tags 107 and 108 are read as strings by readSeries; all other tags are read as numbers.
    */
   public static final byte fieldKind(final short field) {
      if (field != 107 && field != 108) {
         return 1;
      }

      return 2;
   }

   /**
    * Null or unparsable text gives NaN, which callers test for instead of catching exceptions.
    */
   public static double parseDouble(String text) {
      double value = Double.NaN;
      if (text == null) {
         return Double.NaN;
      } else {
         try {
            value = Double.valueOf(text);
         } catch (NumberFormatException e) {
            // not a number: stays NaN
         }

         return value;
      }
   }

   /**
    * Subclasses decode the list; processNamedList uses its getCount() as the request id for
    * caching and as its return value.
    */
   public abstract NamedListMessage readNamedList(ExtendedDataInputStream input) throws IOException;

   /**
    * An entry with its flag set is kept, and an unknown id does nothing.
    */
   public final void releaseRequest(final int requestId) {
      final ByteFlagValue request = (ByteFlagValue)this.cachedContent.get(new Integer(requestId));
      if (request != null && !request.isFlag()) {
         this.cachedContent.remove(new Integer(requestId));
      }

   }

   /**
    * Returns the key of a pending request with code 3 or 10, and "n/a" for any other code or a
    * missing entry; the result is passed on to readRecord.
    */
   public final String getRequestKey(final int requestId) {
      final ByteFlagValue request = (ByteFlagValue)this.cachedContent.get(new Integer(requestId));
      if (request != null) {
         if (request.code == 3) {
            return ((CodedSymbol)request).getKey();
         }

         if (request.code == 10) {
            return ((TradeSymbolMessage)request).getSymbolKey();
         }
      }

      return "n/a";
   }

   /**
    * Reads a count byte of fields, each a tag followed by count values. String fields are count
    * UTF texts, and numeric fields are a precision byte followed by DoubleReader data. Every
    * numeric field calls setPrecision, so the last one read sets the receiver's precision.
    */
   public final void readSeries(final ExtendedDataInputStream input, final int count, final FieldSink receiver) throws IOException {
      int fieldCount = input.readUnsignedByte();

      for(int i = 0; i < fieldCount; ++i) {
         short field = input.readShort();
         byte kind = fieldKind(field);
         if (kind == 2) {
            String[] strings = new String[count];

            for(int j = 0; j < count; ++j) {
               strings[j] = input.readUTF();
            }

            receiver.setStrings(field, strings);
         } else if (kind == 1) {
            double[] doubles = new double[count];
            int precision = input.readUnsignedByte();
            DoubleReader.readDoubles(doubles, precision, input);
            receiver.setValues(field, doubles);
            receiver.setPrecision(precision);
         }
      }

   }

   static {
      // US symbols fix '.' as the decimal point, and with no grouping the output looks like
      // "1234.50", which parseDouble can read back on a later update.
      numberFormat = NumberFormat.getInstance(Locale.US);
      numberFormat.setMinimumFractionDigits(2);
      numberFormat.setGroupingUsed(false);
   }

   /**
    * Stream layout: request id, the int real time stamp, a count byte, then count entries, each a tag
    * byte and its value.
    */
   public int processChartUpdate(final ExtendedDataInputStream input) throws IOException {
      int requestId = input.readInt();
      ChartUpdateResponse update = new ChartUpdateResponse(requestId);
      update.realTimestamp = input.readInt();
      // The count is a signed byte, so a value above 127 reads as negative and the loop reads no
      // entries.
      byte count = input.readByte();

      for(int i = 0; i < count; ++i) {
         switch (input.readByte()) {
         case 100:
            update.timeStamp = input.readDouble();
            break;
         case 101:
            update.open = input.readDouble();
            break;
         case 102:
            update.high = input.readDouble();
            break;
         case 103:
            update.low = input.readDouble();
            break;
         case 104:
            update.close = input.readDouble();
            break;
         case 105:
            update.volume = input.readDouble();
            break;
         case 106:
            update.openInterest = input.readDouble();
            break;
         case 107:
            update.sellerId = input.readUTF();
            break;
         case 108:
            update.buyerId = input.readUTF();
            break;
         // An unknown tag is read as a double, so its eight bytes are consumed and the next entry
         // starts in the right place.
         default:
            input.readDouble();
            break;
         }
      }

      // With no series for this id, the update is dropped before the visitor sees it, though the
      // id is still returned.
      SeriesBuffer series = this.client.getMessageById(requestId);
      if (series == null) {
         return requestId;
      }

      series.append2(update);
      // If the update brought no time stamp (tag 100), the visitor sees the real time stamp instead.
      if (Double.isNaN(update.timeStamp)) {
         update.timeStamp = update.realTimestamp;
      }

      synchronized(this.lock){
         this.visitor.visit(update);
         return requestId;
      }
   }

   public int processConnectivityResponse(final ExtendedDataInputStream input) throws IOException {
      int requestId = input.readInt();
      byte code = input.readByte();
      String message = input.readUTF();
      // An empty message becomes null in the event.
      if (message.length() < 1) {
         message = null;
      }

      this.releaseRequest(requestId);
      // A nonzero code logs a warning and returns after releasing the request, and no event is
      // sent.
      if (code != 0) {
         System.err.println("WARNING: Received ClientConnectivityResponse with code: " + (int)code);
         return requestId;
      }

      // A failure in the client handler is printed, and the ConnectionEvent with code 5 is still
      // sent.
      try {
         this.client.handleClientRequest();
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }

      synchronized(this.lock){
         this.visitor.visit(new ConnectionEvent((byte)5, message));
         return requestId;
      }
   }

   public int processDetails(final ExtendedDataInputStream input, final int unused) throws IOException {
      int requestId = input.readInt();
      // The request is released before its four texts are read.
      this.releaseRequest(requestId);
      String first = input.readUTF();
      String second = input.readUTF();
      String third = input.readUTF();
      String fourth = input.readUTF();
      DetailsMessage details = new DetailsMessage(requestId, first, second, third, fourth);
      synchronized(this.lock){
         this.visitor.visit(details);
         return requestId;
      }
   }

   public void processAlertError(ExtendedDataInputStream input) throws IOException {
      byte code = input.readByte();
      if (code == 1) {
         this.alertReceived = true;
      }

      String message = input.readString();
      AlertErrorResponse response = new AlertErrorResponse(code, message);
      synchronized(this.lock){
         this.visitor.visit(response);
         return;
      }
   }

   public int readSingleValueEntry(final ExtendedDataInputStream input) throws IOException {
      // A leading true flag puts the request id and records between wrapInput and unwrapInput.
      boolean wrapped = input.readBoolean();
      if (wrapped) {
         input.wrapInput();
      }

      int requestId = input.readInt();
      short count = input.readShort();
      // A negative short count is refused before the array is sized.
      if (count < 0) {
         throw new IOException("Invalid record count: " + count);
      }

      WrappedRecord[] records = new WrappedRecord[count];
      String key = this.getRequestKey(requestId);

      for(int i = 0; i < count; ++i) {
         records[i] = this.readRecord(input, requestId, key);
      }

      if (wrapped) {
         input.unwrapInput();
      }

      CircularBuffer buffer = new CircularBuffer(records, this.client.getSendInterval(), requestId);
      // A sorted request adds these records to its builder and reports the rebuilt buffer under
      // the builder's key, not under this id.
      if (this.sortBuffers.containsKey(new Integer(requestId))) {
         SortedItemBuilder builder = (SortedItemBuilder)this.sortBuffers.get(new Integer(requestId));
         builder.addItems(records);
         CircularBuffer sorted = builder.build();
         this.cacheMessage(sorted, builder.key);
         synchronized(this.lock){
            this.visitor.visit(sorted);
            return requestId;
         }
      } else {
         this.cacheMessage(buffer, requestId);
         synchronized(this.lock){
            this.visitor.visit(buffer);
            return requestId;
         }
      }

   }

   public int processHistoricalChartResponse(final ExtendedDataInputStream input, final int unused) throws IOException {
      boolean wrapped = input.readBoolean();
      if (wrapped) {
         input.wrapInput();
      }

      int requestId = input.readInt();
      // The point count is unsigned, from 0 to 65535, and it sizes every field array that
      // readSeries fills.
      int points = input.readUnsignedShort();
      Code44Message chart = new Code44Message(requestId, points);
      SwsApiClient.logDebug("SwsDataProcessor.processHistoricalChartResponse: reqID=" + requestId + ", points=" + points);
      this.readSeries(input, points, chart);
      if (wrapped) {
         input.unwrapInput();
      }

      this.cacheMessage(chart, requestId);
      synchronized(this.lock){
         this.visitor.visit(chart);
         return requestId;
      }
      
   }

   public void processConnectionEvent(ExtendedDataInputStream input) throws IOException {
      byte code = input.readByte();
      String message = input.readString();
      synchronized(this.lock){
         this.visitor.visit(new ConnectionEvent(code, message));
         return;
      }
   }

   public int processNews(final ExtendedDataInputStream input) throws IOException {
      boolean wrapped = input.readBoolean();
      if (wrapped) {
         input.wrapInput();
      }

      int requestId = input.readInt();
      MapObject table = TableStreamCodec.readTable(input);
      if (wrapped) {
         input.unwrapInput();
      }

      // The news keeps the wrapped flag, and the request is released without caching the response.
      MapObjectResponse news = new MapObjectResponse(requestId, table, wrapped);
      this.releaseRequest(requestId);
      synchronized(this.lock){
         this.visitor.visit(news);
         return requestId;
      }
   }

   public int processItems(ExtendedDataInputStream input) throws IOException {
      // Items are always read through wrapInput, with no leading flag byte as in the other wrapped
      // readers.
      input.wrapInput();
      int requestId = input.readInt();
      int count = input.readInt();
      if (count < 0) {
         throw new IOException("Invalid item count: " + count);
      }

      List list = new ArrayList();

      for(int i = 0; i < count; ++i) {
         String first = input.readString();
         String second = input.readString();
         byte tag = input.readByte();
         list.add(new TaggedValue(first, second, tag));
      }

      TaggedValue[] values = (TaggedValue[])list.toArray(new TaggedValue[list.size()]);
      input.unwrapInput();
      ItemsMessage items = new ItemsMessage(requestId, values);
      this.cacheMessage(items, requestId);
      synchronized(this.lock){
         this.visitor.visit(items);
         return requestId;
      }
   }

   public int processMonitorChart(final ExtendedDataInputStream input) throws IOException {
      boolean wrapped = input.readBoolean();
      if (wrapped) {
         input.wrapInput();
      }

      int requestId = input.readInt();
      SeriesBuffer series = new SeriesBuffer(requestId, this.client.getTimeout());
      int points = input.readUnsignedShort();
      SwsApiClient.logDebug("SwsDataProcessor.processMonitorChart: reqID=" + requestId + ", points=" + points);
      this.readSeries(input, points, series);
      if (wrapped) {
         input.unwrapInput();
      }

      this.cacheMessage(series, requestId);
      synchronized(this.lock){
         this.visitor.visit(series);
         return requestId;
      }
      
   }

   public int processRecordUpdate(final ExtendedDataInputStream input) throws IOException {
      int requestId = input.readInt();
      // The key comes from the original id, while the record, the buffer lookup and the returned
      // id use the builder's key when the request is sorted.
      String key = this.getRequestKey(requestId);
      if (this.sortBuffers.containsKey(new Integer(requestId))) {
         requestId = ((SortedItemBuilder)this.sortBuffers.get(new Integer(requestId))).key;
      }

      WrappedRecord record = this.readRecord(input, requestId, key);
      CircularBuffer buffer = this.client.getNotificationById(requestId);
      // Without a buffer for the id, the record is dropped without a visit.
      if (buffer == null) {
         return requestId;
      }

      buffer.add(record);
      synchronized(this.lock){
         this.visitor.visit(record);
         return requestId;
      }
   }

   public int processSnapshotResponse(final ExtendedDataInputStream input) throws IOException {
      int requestId = input.readInt();
      short count = input.readShort();
      if (count < 0) {
         throw new IOException("Invalid record count: " + count);
      }

      WrappedRecord[] records = new WrappedRecord[count];
      String key = this.getRequestKey(requestId);

      for(int i = 0; i < count; ++i) {
         records[i] = this.readRecord(input, requestId, key);
      }

      // Snapshots have no wrap flag and are cached and visited as one array.
      ItemArrayMessage table = new ItemArrayMessage(records, requestId);
      this.cacheMessage(table, requestId);
      synchronized(this.lock){
         this.visitor.visit(table);
         return requestId;
      }
   }

   public int processShortCodeMessage(ExtendedDataInputStream input) throws IOException {
      int requestId = input.readInt();
      // One ShortCodeMessage is kept per request id, so fields accumulate and the derived values also
      // use tags received earlier. Only a newly created one is cached.
      ShortCodeMessage price = this.client.getStatusById(requestId);
      if (price == null) {
         price = new ShortCodeMessage(requestId);
         this.cacheMessage(price, requestId);
         SwsApiClient.logDebug("first processShortCodeMessage(reqID=" + requestId + ");");
      }

      int count = input.readUnsignedShort();
      // Received tags are kept in stream order, and each value replaces the earlier value of that
      // tag.
      short[] fields = new short[count];

      for(int i = 0; i < count; ++i) {
         short field = input.readShort();
         price.putName(field, input.readString());
         fields[i] = field;
      }

      price.setValues(fields);
      // Passes cachedContent as the request table so that tag 105 can come from the pending
      // PriceRequest.
      short[] derived = computeDerivedFields(price, this.cachedContent);
      // Derived tags follow the received ones; example: 3 received and 2 derived give 5 tags. A
      // tag that is both received and derived, such as 43, can appear twice.
      if (derived != null && derived.length > 0) {
         short[] all = new short[derived.length + count];
         System.arraycopy(fields, 0, all, 0, count);
         System.arraycopy(derived, 0, all, count, derived.length);
         price.setValues(all);
      }

      price.setFlag(false);
      synchronized(this.lock) {
         this.visitor.visit(price);
         return requestId;
      }
   }

   public int processNamedList(ExtendedDataInputStream input) throws IOException {
      NamedListMessage list = this.readNamedList(input);
      int requestId = list.getCount();
      this.cacheMessage(list, requestId);
      synchronized(this.lock) {
         this.visitor.visit(list);
         return requestId;
      }
   }

   public int processRequestStatus(ExtendedDataInputStream input) throws IOException {
      int requestId = input.readInt();
      byte status = input.readByte();
      this.releaseRequest(requestId);
      if (this.sortBuffers.containsKey(new Integer(requestId))) {
         SortedItemBuilder builder = (SortedItemBuilder)this.sortBuffers.get(new Integer(requestId));
         // Each status advances the builder. The built buffer, or the builder's key with the
         // status, is visited only once the builder reports completion; before that, nothing is
         // visited.
         builder.advance();
         if (builder.isComplete()) {
            if (builder.hasItems()) {
               CircularBuffer buffer = builder.build();
               this.cacheMessage(buffer, builder.key);
               synchronized(this.lock){
                  this.visitor.visit(buffer);
               }
            } else {
               synchronized(this.lock) {
                  this.visitor.visit(builder.key, status);
               }
            }
         }

         return requestId;
      } else {
         synchronized(this.lock) {
            this.visitor.visit(requestId, status);
            return requestId;
         }
      }
   }

   /**
    * Releasing first means a cached response drops its pending entry, unless that entry's flag is
    * set.
    */
   public final void cacheMessage(final TypedCode message, final int requestId) {
      this.releaseRequest(requestId);
      this.cache.put(new Integer(requestId), message);
   }

   /**
    * Subclasses decode one record; key comes from getRequestKey and may be "n/a".
    */
   public abstract WrappedRecord readRecord(ExtendedDataInputStream input, int requestId, String key) throws IOException;
}
