/*
 * Binary bus codec for SubscribeToPriceRequest. write sends the instrument id under tag 1 and,
 * when they are set, the operation and subscription type as single bytes under tags 2 and 3.
 * readField decodes them by tag into an object from createObject. Fields absent from a message
 * keep the request's defaults, and unknown tags are skipped. validate, called from finishObject,
 * checks nothing.
 */
package cfh.trading.instrument.bus.bto;

import cfh.trading.bus.io.binary.BusBufferException;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;

public class SubscribeToPriceRequestSerializer extends BinaryObjectReader {	
	
	public static final SubscribeToPriceRequestSerializer INSTANCE = new SubscribeToPriceRequestSerializer();
	
	@Override
	public void write(BusWriter buf, Object obj) {
		write(buf, (SubscribeToPriceRequest)obj);
	}
	
	@Override
    public int sizeOf() {
        return 26;
    }	
	
	@Override
	public void finishObject(Object obj) {
		validate((SubscribeToPriceRequest)obj);
	}
	
	@Override
	public void readField(BinaryBusReader reader, Object obj, byte protocol, int tag, int fieldType)
	        throws BusBufferException {
		read(reader, (SubscribeToPriceRequest)obj, protocol, tag, fieldType);
	}	
	
	public void validate(SubscribeToPriceRequest subscribeToPriceRequest){
		
	}	
	
	public void read(BinaryBusReader reader, SubscribeToPriceRequest subscribeToPriceRequest, byte protocol, int tag, int fieldType)
	        throws BusBufferException{
		switch(tag){
			case 1: subscribeToPriceRequest.setInstrumentId(reader.readInt());
					break;
			// An unknown byte code makes fromValue return null, which replaces the default with
			// null.
			case 2: subscribeToPriceRequest.setPriceOperation(SubscribeToPriceRequest.SubscribeOperation.fromValue(reader.readByte()));
					break;
			case 3: subscribeToPriceRequest.setSubscriptionType(SubscribeToPriceRequest.SubscriptionType.fromValue(reader.readByte()));
					break;
					
			default: skipField(reader, protocol);
		}
	}	
			
	@Override
	public SubscribeToPriceRequest createObject(int len) {
		return new SubscribeToPriceRequest();
	}
	
	public void write(BusWriter writer, SubscribeToPriceRequest subscribeToPriceRequest){		
		writer.writeFieldHeader((byte) 5, 1);
		// The id is always written, including the default -1.
		writer.writeInt(subscribeToPriceRequest.getInstrumentId());		

		// A null enum is left out rather than written, so a reader keeps its default for that tag.
		if(subscribeToPriceRequest.getPriceOperation() != null){
			writer.writeFieldHeader((byte) 1, 2);
			writer.writeByte(subscribeToPriceRequest.getPriceOperation().getValue());
		}
		
		if(subscribeToPriceRequest.getSubscriptionType() != null){
			writer.writeFieldHeader((byte) 1, 3);
			writer.writeByte(subscribeToPriceRequest.getSubscriptionType().getValue());
		}
	}	

}
