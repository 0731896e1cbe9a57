/*
 * Converts a MarginRequirementProfile to and from the binary bus format as up to six numbered
 * fields. writeProfile always emits id (1), default FX spot margin (4) and owner (6). It emits
 * name (2), FX margin type (3) and daily max loss percent (5) only when they are non-null. On
 * read, readProfileField dispatches each field by id and skips unknown ids, and finishObject calls
 * the empty readDefaults hook.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.MarginRequirementProfile;

public class MarginRequirementProfileSerializer extends BinaryObjectReader {

    public static final MarginRequirementProfileSerializer INSTANCE = new MarginRequirementProfileSerializer();

    @Override
    public void write(BusWriter writer, Object object) {
        writeProfile(writer, (MarginRequirementProfile) object);
    }

    @Override
    public MarginRequirementProfile createObject(int type) {
        return new MarginRequirementProfile();
    }

    @Override
    public int sizeOf() {
        return 76;
    }

    @Override
    public void finishObject(Object object) {
        readDefaults((MarginRequirementProfile) object);
    }

    @Override
    public void readField(BinaryBusReader reader, Object object, byte type, int fieldId, int xver) throws BusBufferException {
        readProfileField(reader, (MarginRequirementProfile) object, type, fieldId, xver);
    }

	public void writeProfile(BusWriter writer, MarginRequirementProfile object) {

        // Each header pairs a type byte with a field id: 5 for ints, 8 for the string, 1 for the
        // byte and 6 for the double. readProfileField must read each id with the matching reader
        // call.
        writer.writeFieldHeader((byte) 5, 1);
        writer.writeInt(object.getId());

		if (object.getName() != null) {
			writer.writeFieldHeader((byte) 8, 2);
			writer.writeString(object.getName());
		}


        if (object.getFxMarginType() != null) {
            writer.writeFieldHeader((byte) 1, 3);
            // The enum id travels as one byte and is read back through fromOneBased, so it must
            // fit in a byte.
            writer.writeByte((byte)object.getFxMarginType().getId());
        }

        writer.writeFieldHeader((byte) 6, 4);
        writer.writeDouble(object.getDefaultFxSpotMargin());


		// The getter returns a boxed value; skipping the field when it is null keeps writeInt from
		// unboxing null.
		if (object.getDailyMaxLossPercent() != null) {
            writer.writeFieldHeader((byte) 5, 5);
			writer.writeInt(object.getDailyMaxLossPercent());
        }

        writer.writeFieldHeader((byte) 5, 6);
        writer.writeInt(object.getOwner());

	}
	

	public void readDefaults(MarginRequirementProfile object) {
	}

    public void readProfileField(BinaryBusReader reader, MarginRequirementProfile object, byte type, int fieldId, int xver) throws BusBufferException {
		switch (fieldId) {
        case 1:
            object.setId(reader.readInt());
            break;
        case 2:

            object.setName(reader.readString());
            break;
        case 3:
            // Field 3 is decoded through fromOneBased rather than by ordinal, matching the getId
            // value written in writeProfile.
            object.setFxMarginType(MarginRequirementProfile.MarginType.fromOneBased(reader.readByte()));
            break;
        case 4:
            object.setDefaultFxSpotMargin(reader.readDouble());
            break;
        case 5:

            object.setDailyMaxLossPercent(reader.readInt());
            break;
        case 6:
            object.setOwner(reader.readInt());
            break;
        default:
            // Unrecognized ids are skipped by type, so fields this reader does not know do not
            // break parsing.
            skipField(reader, type);
            break;
		}

	}

}
