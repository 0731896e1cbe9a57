/*
 * Binary bus codec for DataRequest. write sends the request type as an int under tag 1. readField
 * decodes fields by tag into a fresh object from createObject, and unknown tags are skipped.
 * finishObject then rejects any result that still has no type.
 */
package cfh.trading.datarequest.bus.bto;

import cfh.trading.bus.io.binary.BusBufferException;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;

public class DataRequestSerializer extends BinaryObjectReader{	
	
	public static final DataRequestSerializer INSTANCE = new DataRequestSerializer();
	
	@Override
	public void write(BusWriter buf, Object obj) {
		write(buf, (DataRequest)obj);
	}
	
	@Override
    public int sizeOf() {
        return 23;
    }	
	
	@Override
	public void finishObject(Object obj) throws BusBufferException {
		validate((DataRequest)obj);
	}
	
	@Override
	public void readField(BinaryBusReader reader, Object obj, byte protocol, int tag, int fieldType)
	        throws BusBufferException {
		read(reader, (DataRequest)obj, protocol, tag, fieldType);
	}	
	
	public void validate(DataRequest dataRequest) throws BusBufferException{
		if(dataRequest.getDataRequestType() == null){
			throw new BusBufferException("Error in parsing the data request message. Request type cannot be null.");
		}
	}	
	
	public void read(BinaryBusReader reader, DataRequest dataRequest, byte protocol, int tag, int fieldType)
	        throws BusBufferException{
		switch(tag){
			// An unknown code leaves the type null, which validate rejects once the object is
			// finished.
			case 1: dataRequest.setDataRequestType(DataRequest.DataRequestType.fromValue(reader.readInt()));
					break;
					
			default: skipField(reader, protocol);
		}
	}	
			
	@Override
	public DataRequest createObject(int len) {
		return new DataRequest();
	}
	
	/**
	 * The type must be set. If it is null, a NullPointerException is thrown after the tag 1 header
	 * has already been written.
	 */
	public void write(BusWriter writer, DataRequest dataRequest){		
		writer.writeFieldHeader((byte) 5, 1);
		writer.writeInt(dataRequest.getDataRequestType().getValue());
	}	

}
