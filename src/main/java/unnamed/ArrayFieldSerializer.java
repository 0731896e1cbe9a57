/*
 * Encodes and decodes a SelectionState as binary bus fields: field 1 holds the selected index, and
 * field 2 holds an int array of indices. One shared INSTANCE serves both directions. write and
 * readField cast to SelectionState and delegate, and finishObject hands each decoded object to the
 * onDecoded hook, which is empty here.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.util.ArrayList;
import java.util.List;

public class ArrayFieldSerializer extends BinaryObjectReader {

	public static final ArrayFieldSerializer INSTANCE = new ArrayFieldSerializer();


	@Override public SelectionState createObject( int aSize ) { 
		return new SelectionState(); 
	}


	/**
	 * The index field is always written. A null or empty indices array writes no field 2, so
	 * decoding such data never calls setIndices.
	 */
	public void writeFields( BusWriter writer, SelectionState value ) {
		writer.writeFieldHeader( (byte) 5, 1 );
		writer.writeInt( value.getSelectedIndex() );

		if ( value.getIndices() != null && value.getIndices().length > 0 ) {
			writer.writeArrayHeader( (byte) 5, 2, value.getIndices().length );

			for ( int i = 0; i < value.getIndices().length; i++ ) {
				writer.writeInt( value.getIndices()[i] );
			}
		}
	}


	/**
	 * headerLength carries the field number and fileLength the element count; field 2 with count 3
	 * reads three ints into a new array. Other field numbers are skipped so the fields after them
	 * still decode.
	 */
	public void readFields( BinaryBusReader reader, SelectionState object, byte header, int headerLength, int fileLength ) throws BusBufferException { 
		switch ( headerLength ) {
		case 1:
			object.setSelectedIndex( reader.readInt() );
			break;

		case 2: 
			List<Integer> values = new ArrayList<>();
			for ( int i = 0; i < fileLength; i++ ) {
				values.add( reader.readInt() );
			}

			int[] indices = new int[values.size()];
			for ( int i = 0; i < indices.length; i++ ) {
				indices[i] = values.get( i );
			}

			object.setIndices( indices );
			break;

		default:
			skipField( reader, header );
			break;
		}
	}


	@Override public void write( BusWriter writer, Object obj ) {
		SelectionState value = (SelectionState) obj;
		writeFields( writer, value );
	}

	@Override
	public int sizeOf() {
		return 71;
	}

	@Override
	public void finishObject( Object aObject ) {
		SelectionState value = (SelectionState) aObject;
		onDecoded( value );
	}

	
	public void onDecoded( SelectionState aValue ) {

	}


	@Override public void readField( BinaryBusReader reader, Object obj, byte header, int headerLength, int fileLength ) throws BusBufferException { 
		SelectionState object = (SelectionState) obj;
		readFields( reader, object, header, headerLength, fileLength );
	}


}
