/*
 * Converts TrackPositionResponse objects to and from the binary bus format. write casts its
 * argument and emits each set field as a tagged header followed by its value, and readField hands
 * each incoming field to readFieldValue, which dispatches on the field id used by writeFields.
 * finishObject checks the decoded object and rejects one whose account ID is not positive.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.positions.bus.bto.PositionsStatusCode;

/**
 * Bus serializer for {@link TrackPositionResponse}.
 */
public class PositionsCodec extends BinaryObjectReader
{
    public static final PositionsCodec INSTANCE = new PositionsCodec();

    @Override
    public void write(final BusWriter out, final Object obj) throws BusBufferException
    {
        TrackPositionResponse bto = (TrackPositionResponse) obj;
        writeFields(out, bto);
    }

    @Override
    public int sizeOf()
    {
        return 49;
    }

    @Override
    public void finishObject(final Object obj) throws BusBufferException
    {
        TrackPositionResponse bto = (TrackPositionResponse) obj;
        validateAccountId(bto);
    }

    @Override
    public void readField(final BinaryBusReader in, final Object obj, final byte tag, final int id, final int repeats) throws BusBufferException
    {
        TrackPositionResponse bto = (TrackPositionResponse) obj;
        readFieldValue(in, bto, tag, id, repeats);
    }

    /**
     * Any account ID of zero or below raises BusBufferException carrying the object's toString
     * text.
     */
    public void validateAccountId(TrackPositionResponse bto) throws BusBufferException
    {
        if ( bto.getAccountId() <= 0 )
        {
            throw new BusBufferException("Account ID invalid in " + bto.toString() );
        }
    }

    public void readFieldValue(final BinaryBusReader in, final TrackPositionResponse bto, final byte tag, final int id, final int repeats) throws BusBufferException
    {
        // Ids 1 and 4 are arrays: repeats gives the element count, so an array of that length is
        // filled by reading one element per slot. Unknown ids are skipped by tag, so fields this
        // codec does not know are passed over instead of failing the read.
        switch( id )
        {
            case 1: {TrackPositionMessage[] a = new TrackPositionMessage[repeats]; for(int i = 0; i < repeats; i++) { a[i] = ( TrackPositionMessage ) in.readObject(TrackPositionMessageSerializer.INSTANCE); } bto.setPositionsOnTracks(a);} break;
            case 2:
                // The single byte is mapped back through PositionsStatusCode.fromValue, matching
                // getValue on the write side.
                bto.setPositionStatusCode(PositionsStatusCode.fromValue(in.readByte()));
                break;
            case 3: bto.setStatusDetails(in.readString()); break;
            case 4: {boolean[] a = new boolean[repeats]; for(int i = 0; i < repeats; i++) { a[i] = in.readBoolean(); } bto.setFlags(a);} break;
            case 5: bto.setAccountId(in.readInt()); break;
            case 6: bto.setProcessedCount(in.readInt()); break;
            default: skipField(in, tag); break;
        }
    }

    @Override
    public TrackPositionResponse createObject(final int size)
    {
        return new TrackPositionResponse();
    }

    public void writeFields(BusWriter out, TrackPositionResponse posObj) throws BusBufferException
    {
        // Null or empty arrays write nothing, so a reader gets no field 1 and never calls
        // setPositionsOnTracks.
        if ( posObj.getPositionsOnTracks() != null && posObj.getPositionsOnTracks().length > 0 )
        {
            out.writeArrayHeader((byte) 9, 1, posObj.getPositionsOnTracks().length);
            for ( int index = 0; index < posObj.getPositionsOnTracks().length; index++ )
            {
                out.writeObject( posObj.getPositionsOnTracks()[index], TrackPositionMessageSerializer.INSTANCE );
            }
        }
        if ( posObj.getPositionStatusCode() != null )
        {
            out.writeFieldHeader((byte) 1, 2);
            out.writeByte(posObj.getPositionStatusCode().getValue());

        }
        if ( posObj.getStatusDetails() != null )
        {
            out.writeFieldHeader((byte) 8, 3);
            out.writeString(posObj.getStatusDetails());
        }
        // Flags follow the same rule as tracks: written under id 4 only when non-empty, each as
        // one boolean.
        if ( posObj.getFlags() != null && posObj.getFlags().length > 0 )
        {
            out.writeArrayHeader((byte) 0, 4, posObj.getFlags().length);
            for ( int index = 0; index < posObj.getFlags().length; index++ )
            {
                out.writeBoolean( posObj.getFlags()[index] );
            }
        }
        // Account ID and processed count have no null check and are written every time, even when
        // zero.
        out.writeFieldHeader((byte) 5, 5);
        out.writeInt(posObj.getAccountId());
        out.writeFieldHeader((byte) 5, 6);
        out.writeInt(posObj.getProcessedCount());
    }

}
