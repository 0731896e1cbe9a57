/*
 * Encodes and decodes a MarginRequirement as a sequence of tagged fields for the binary bus. Each
 * field has a numeric id: 1 code, 2 initial margin, 3 ratio, 4 nested profile, 5 maintenance
 * margin. Writing omits null fields and reading skips unknown ids, so absent fields keep the
 * defaults of a new MarginRequirement, and the id numbers must stay the same on both sides.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.MarginRequirementProfile;

public class MarginRequirementSerializer extends BinaryObjectReader {

	/**
	 * Singleton instance of this serializer.
	 */
	public final static MarginRequirementSerializer INSTANCE = new MarginRequirementSerializer();

	public MarginRequirementSerializer() {
    }

	@Override
	public void write(BusWriter writer, Object object) throws BusBufferException {
		// Any object that is not a MarginRequirement throws ClassCastException here.
		writeFields(writer, (MarginRequirement)object);
	}

	@Override
	public int sizeOf() {
		return 83;
	}

	@Override
	public void finishObject(Object object) {
		// Each decoded object passes through onPrepare, which does nothing here but can be
		// overridden to post-process it.
		onPrepare((MarginRequirement)object);
	}

	@Override
	public void readField(BinaryBusReader reader, Object object, byte fieldType, int fieldId, int fieldDataLen) throws BusBufferException {
		readFieldValue(reader, (MarginRequirement)object, fieldType, fieldId, fieldDataLen);
	}

	@Override
	public MarginRequirement createObject(int fieldDataLen) {
		// The field data length is not used; every object starts empty and is filled field by
		// field.
		return new MarginRequirement();
	}

	public void onPrepare(MarginRequirement object) {
    }

	public void readFieldValue(BinaryBusReader reader, MarginRequirement object, byte fieldType, int fieldId, int fieldLen) throws BusBufferException {
		switch (fieldId) {
			case 1 /* code */:
				object.setCode(reader.readString());
				break;
			case 2 /* initialMargin */:
				object.setInitialMargin(reader.readDouble());
				break;
			case 3 /* ratio */:
				object.setRatio(reader.readDouble());
				break;
			case 4 /* profile */:
				// The profile is decoded with the profile serializer's shared instance, the same
				// one used when writing.
				object.setProfile((MarginRequirementProfile)reader.readObject(MarginRequirementProfileSerializer.INSTANCE));
				break;
			case 5 /* maintenanceMargin */:
				object.setMaintenanceMargin(reader.readDouble());
				break;
			default:
				skipField(reader, fieldType);
				break;
		}
	}

	public void writeFields(BusWriter writer, MarginRequirement object) throws BusBufferException {
		if (object.getCode() != null) {
			writer.writeFieldHeader((byte)8, 1 /* code */);
			writer.writeString(object.getCode());
		}
		if (object.getInitialMargin() != null) {
			writer.writeFieldHeader((byte)6, 2 /* initialMargin */);
			writer.writeDouble(object.getInitialMargin());
		}
		if (object.getRatio() != null) {
			writer.writeFieldHeader((byte)6, 3 /* ratio */);
			writer.writeDouble(object.getRatio());
		}
		if (object.getProfile() != null) {
			writer.writeFieldHeader((byte)9, 4 /* profile */);
			writer.writeObject(object.getProfile(), MarginRequirementProfileSerializer.INSTANCE);
		}
		if (object.getMaintenanceMargin() != null) {
			writer.writeFieldHeader((byte)6, 5 /* maintenanceMargin */);
			writer.writeDouble(object.getMaintenanceMargin());
		}
	}

}
