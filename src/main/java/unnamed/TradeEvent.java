/*
 * A change event from a table-based data feed. It is built either for a table item, with an
 * optional list of column values, a flagged marker or a column number, or for a message in a
 * sequence with a row and error text. hasTable tells the two kinds apart, and toString picks its
 * wording accordingly.
 */
package unnamed;

import java.util.ArrayList;

public class TradeEvent {
  /**
   * new String gives a distinct instance, not the interned literal, so reference comparison
   * against this constant can tell it apart from an equal string.
   */
  public static final String UNCHANGED_VALUE = new String( "UNCHANGED" );
  public String table;
  public String item;
  /**
   * Created only by the two-argument constructor and by the unflagged three-argument constructor;
   * addValue and getValues need an event built one of those ways.
   */
  public ArrayList values = null;
  public boolean flagged = false;
  public int column = 0;
  public int messageNumber = 0;
  public String sequence = null;
  public int row = 0;
  public String errorMessage = null;


  /**
   * contructor of tde.
   */
  public TradeEvent( String table, String item ) {
    this.table = table;
    this.item = item;

    values = new ArrayList();
  }

  /**
   * A flagged event gets no value list.
   */
  public TradeEvent( String table, String item, boolean flagged ) {
    this.table = table;
    this.item = item;
    this.flagged = flagged;

    if ( !flagged ) {
      values = new ArrayList();
    }
  }

  /**
   * constructor of field tde
   */
  public TradeEvent( String table, String item, int column ) {
    this.table = table;
    this.item = item;
    this.column = column;
  }

  /**
   * Sequence events leave table null, so hasTable returns false for them.
   */
  public TradeEvent( String sequence, int messageNumber ) {
    this.sequence = sequence;
    this.messageNumber = messageNumber;
  }


  public TradeEvent( String sequence, int messageNumber, int row, String errorMessage ) {
    this.sequence = sequence;
    this.messageNumber = messageNumber;
    this.row = row;
    this.errorMessage = errorMessage;
  }


  /**
   * adds the value of a column to the event.
   */
  public void addValue( String value ) {
    values.add( value );
  }

  /**
   * get all values from the changed columns of the event.
   */
  public String[] getValues() {
    // Copies the values in insertion order into a new array; each stored value must be a String.
    String[] valuesReturn = null;
    int ii, size = values.size();
    valuesReturn = new String[ size ];
    for ( ii = 0; ii < size; ii++ ) {
      valuesReturn[ ii ] = ( String ) values.get( ii );
    }
    return valuesReturn;
  }

  public int getRow() {
    return row;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * @return item-property of event
   */
  public Integer getItemNumber() {
    // The item string is parsed as a decimal integer, so non-numeric text throws
    // NumberFormatException; a null item gives null.
    return ( item != null ) ? new Integer( item ) : null;
  }

  public int getMessageNumber() {
    return messageNumber;
  }

  public String getSequence() {
    return sequence;
  }

  /**
   * @return column-property of event
   */
  public int getColumn() {
    return column;
  }


  /**
   * @return table-property of event
   */
  public Integer getTableNumber() {
    return ( table != null ) ? new Integer( table ) : null;
  }

  /**
   * @return flagged-property of event
   */
  public boolean isFlagged() {
    return flagged;
  }

  public boolean hasTable() {
    return this.table != null;
  }

  public String toString() {
    if ( hasTable() ) return "event for item n°" + item + " in table n°" + table + " with values " + values;
    else return "event for message n°" + messageNumber + " in sequence " + sequence + " with error message (if any): " + errorMessage;
  }


}
