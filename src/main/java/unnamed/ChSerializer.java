/*
 * Reads and writes AccountConfig objects in the binary bus format through one shared stateless
 * INSTANCE. Writing emits six fields, each as a header with a type code and field id followed by
 * the value. Reading receives one field at a time and dispatches on the field id; finishObject
 * then hands the filled object to the overridable onProcessed hook. PositionSerializer handles the
 * instrument entries in both directions.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.util.ArrayList;
import java.util.List;

public class ChSerializer extends BinaryObjectReader {

    public static final ChSerializer INSTANCE = new ChSerializer();

    @Override
    public void write(BusWriter busObject, Object chManagerConfig) throws BusBufferException {
        writeFields(busObject, (AccountConfig) chManagerConfig);
    }

    @Override
    public int sizeOf() {
        return 72;
    }
    
    @Override
    public void finishObject(Object chManagerConfig) {
        onProcessed((AccountConfig) chManagerConfig);
    }

    @Override
    public void readField(BinaryBusReader binaryBusReader, Object chManagerConfig, byte type, int fieldId, int length) throws BusBufferException {
        readField(binaryBusReader, (AccountConfig) chManagerConfig, type, fieldId, length);
    }

    public void onProcessed(AccountConfig chManagerConfig) {
    }
    
    public void readField(BinaryBusReader binaryBusReader, AccountConfig chManagerConfig, byte type, int fieldId, int length) throws BusBufferException {
        
        switch (fieldId) {
            case 1:
                chManagerConfig.setAccountId(binaryBusReader.readInt());
                break;
                
        	case 2:
        	    chManagerConfig.setMaxNop(binaryBusReader.readDouble());
        	    break;
        	    
        	case 3:
        	    chManagerConfig.setMaxNopByBBookManager(binaryBusReader.readDouble());
        	    break;
        	    
        	case 4:
        	    chManagerConfig.setEnabled(binaryBusReader.readBoolean());
        	    break;
        	    
        	case 5:
        	    List<InstrumentSettings> instrumentSettingsList = new ArrayList<InstrumentSettings>();
        	    // Reads length elements, each decoded by PositionSerializer, and stores them as an
        	    // array; a length of 0 yields an empty array.
        	    for (int index = 0; index < length; index++) {
        	        instrumentSettingsList.add((InstrumentSettings) binaryBusReader.readObject(PositionSerializer.INSTANCE));
        	    }
        	    chManagerConfig.setInstruments(instrumentSettingsList.toArray(new InstrumentSettings[0]));
        	    break;
        	    
        	case 6:
        	    chManagerConfig.setVisible(binaryBusReader.readBoolean());
        	    break;

        	default:
        	    // Unknown field ids are skipped according to their type, so data with extra fields
        	    // still reads.
        	    skipField(binaryBusReader, type);
        	    break;
        }
    }

    @Override
    public AccountConfig createObject(int headerLength) {
        return new AccountConfig();
    }

    public void writeFields(BusWriter busObject, AccountConfig chManagerConfig) throws BusBufferException {
        // Each type code pairs with a read in readField: 5 with readInt, 6 with readDouble, 0 with
        // readBoolean and 9 with the object array.
        busObject.writeFieldHeader((byte) 5, 1);
        busObject.writeInt(chManagerConfig.getAccountId());
        busObject.writeFieldHeader((byte) 6, 2);
        busObject.writeDouble(chManagerConfig.getMaxNop());
        busObject.writeFieldHeader((byte) 6, 3);
        busObject.writeDouble(chManagerConfig.getMaxNopByBBookManager());
        busObject.writeFieldHeader((byte) 0, 4);
        busObject.writeBoolean(chManagerConfig.isEnabled());
        // A null instrument array writes nothing for field 5, so a reader leaves instruments at
        // whatever a new AccountConfig holds.
        if (chManagerConfig.getInstruments() != null) {
            busObject.writeArrayHeader((byte) 9, 5, chManagerConfig.getInstruments().length);
            for (int i = 0; i < chManagerConfig.getInstruments().length; i++) {
                busObject.writeObject(chManagerConfig.getInstruments()[i], PositionSerializer.INSTANCE);
            }
        }
        busObject.writeFieldHeader((byte) 0, 6);
        busObject.writeBoolean(chManagerConfig.isVisible());
    }
}
