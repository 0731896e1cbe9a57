package com.pridaria.messaging.util;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroupList;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

/**
 * Field, also know as element. A pair name-value that represents the smallest data atom which can be send over the
 * messaging Server. The field name is a String. The field value can be a string, int, long, double, byte array or a
 * nested field group list.
 */
public class UniversalField implements IField, Externalizable
{
    /**
     * The switch statements compare DataType.getIntCode() against these labels. No label exists
     * for byte arrays, so byte values fall through to the default branches.
     */
    public static final int DATATYPECODE_DOUBLE = 4;

    public static final int DATATYPECODE_INT = 1;

    public static final int DATATYPECODE_LIST = 3;

    public static final int DATATYPECODE_LONG = 5;

    public static final int DATATYPECODE_NONE = 0;

    public static final int DATATYPECODE_STRING = 2;

    /**
     * Cached codes that writeExternal uses to choose which payload follows the code.
     */
    private static final int DATATYPE_BYTES_CODE = DATATYPE_BYTES.getIntCode();

    private static final int DATATYPE_DOUBLE_CODE = DATATYPE_DOUBLE.getIntCode();

    private static final int DATATYPE_INT_CODE = DATATYPE_INT.getIntCode();

    private static final int DATATYPE_LONG_CODE = DATATYPE_LONG.getIntCode();

    private static final int DATATYPE_STRING_CODE = DATATYPE_STRING.getIntCode();

    private static final int DATATYPE_LIST_CODE = DATATYPE_LIST.getIntCode();

    /**
     * Datatype of this field.
     */
    DataType mDataType = DATATYPE_NONE;

    /**
     * Name of this field.
     */
    String mName;

    /**
     * The value of this field.
     */
    Object mValue = null;

    /**
     * Constructs the field but does not init it. To do so, methods <CODE>set(IField)</CODE> or <CODE>set(...)</CODE>
     * have to be called.
     */
    public UniversalField()
    {
        mName = null;
    }

    /**
     * Sets the name and value of this field. It is equal to
     * <CODE>setName( newName );setValue( newValue );</CODE>
     * 
     * @param newName the name of the field.
     * @param newValue the value of the field.
     */
    public void set( String newName, Object newValue )
    {
        mName = newName;
        setValue( newValue );
    }

    /**
     * A null array leaves the datatype DATATYPE_NONE and the value null. A non-null array is kept
     * without copying.
     */
    public UniversalField( String newName, byte[] newValue )
    {
        this.mName = newName;
        setValue( newValue );
    }
    
    /**
     * Constructs field with supplied name and value. It is equal to
     * <CODE>setName( newName );setValue( newValue );</CODE>
     * 
     * @param newName the name of the field.
     * @param newValue the value of the field.
     */
    public UniversalField( String newName, IFieldGroupList newValue )
    {
        this.mName = newName;
        // Wrapping in a new UniversalFieldGroupList copies every group, so later changes to the
        // caller's list do not reach this field. It also supplies the concrete type that
        // writeExternal casts to.
        IFieldGroupList value = newValue != null ? new UniversalFieldGroupList( newValue ) : null;
        setValue( value );
    }

    /**
     * Constructs field with supplied name and value. It is equal to
     * <CODE>setName( newName );setValue( newValue );</CODE>
     * 
     * @param newName the name of the field.
     * @param newValue the value of the field.
     */
    public UniversalField( String newName, String newValue )
    {
        this.mName = newName;
        setValue( newValue );
    }

    /**
     * Constructs field with supplied name and value. It is equal to
     * <CODE>setName( newName );setValue( newValue );</CODE>
     * 
     * @param newName the name of the field.
     * @param newValue the value of the field.
     */
    public UniversalField( String newName, double newValue )
    {
        this.mName = newName;
        setValue( newValue );
    }

    /**
     * Constructs field with supplied name and value. It is equal to
     * <CODE>setName( newName );setValue( newValue );</CODE>
     * 
     * @param newName the name of the field.
     * @param newValue the value of the field.
     */
    public UniversalField( String newName, int newValue )
    {
        this.mName = newName;
        setValue( newValue );
    }

    /**
     * Constructs field with supplied name and value. It is equal to
     * <CODE>setName( newName );setValue( newValue );</CODE>
     * 
     * @param newName the name of the field.
     * @param newValue the value of the field.
     */
    public UniversalField( String newName, long newValue )
    {
        this.mName = newName;
        setValue( newValue );
    }

    /**
     * Constructs field as a deep copy of existing field.
     * 
     * @param existingField - existing field to be copied.
     */
    public UniversalField( IField existingField )
    {
        // A null source leaves the name null and the datatype DATATYPE_NONE.
        mName = null;
        set( existingField );
    }

    /**
     * Writes a string using externlizable rules.
     * 
     * @param out - output stream for writing the string.
     * @param str - string to be written.
     * @throws IOException - IOException
     */
    private static void writeString( ObjectOutput out, String str ) throws IOException
    {
        out.writeShort( str.length() );
        out.writeChars( str );
    }

    /**
     * Reads the given number of bytes, growing the buffer only as data actually arrives.
     * 
     * @param in - input stream to read from.
     * @param len - number of bytes announced in the stream.
     * @return the bytes read.
     * @throws IOException - if the length is negative or the stream ends early.
     */
    private static byte[] readBytes( ObjectInput in, int len ) throws IOException
    {
        // A negative length is rejected before anything is allocated.
        if( len < 0 )
        {
            throw new IOException( "Invalid byte array length: " + len );
        }
        // The buffer starts at no more than 8192 bytes and grows only as data arrives, so a large
        // announced length cannot force a large allocation on a short stream. For example, len
        // 20000 is read in chunks of at most 8192, 8192 and 3616 bytes. With len 0 the loop is
        // skipped and an empty array is returned.
        final byte[] chunk = new byte[Math.min( len, 8192 )];
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream( chunk.length );
        int remaining = len;
        while( remaining > 0 )
        {
            // read may return fewer bytes than requested, so the loop runs until remaining reaches
            // zero.
            final int n = in.read( chunk, 0, Math.min( remaining, chunk.length ) );
            // If the stream ends before len bytes have arrived, an EOFException is thrown rather
            // than returning a short array.
            if( n < 0 )
            {
                throw new EOFException();
            }
            buffer.write( chunk, 0, n );
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Compares this object with supplied argument. Returns true if both objects are equal.
     * 
     * @param obj the object we want to compare with.
     * @return true if both object are equal, false otherwise.
     */
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( ( obj == null ) || ( getClass() != obj.getClass() ) )
        {
            return false;
        }
        final UniversalField other = (UniversalField)obj;
        if( mDataType == null ? other.mDataType != null : !mDataType.equals( other.mDataType ) )
        {
            return false;
        }
        if( mName == null ? other.mName != null : !mName.equals( other.mName ) )
        {
            return false;
        }
        // Arrays compare by identity in equals, so byte values are compared element by element.
        if( mDataType.equals( DATATYPE_BYTES ) )
        {
            return Arrays.equals( (byte[])mValue, (byte[])( other.mValue ) );
        }

        if( mValue == null ? other.mValue != null : !mValue.equals( other.mValue ) )
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code consistent with equals.
     * 
     * @return hash code of this field.
     */
    public int hashCode()
    {
        final int nameHash = mName == null ? 0 : mName.hashCode();
        final int valueHash = mValue instanceof byte[] ? Arrays.hashCode( (byte[])mValue )
                : ( mValue == null ? 0 : mValue.hashCode() );
        return 31 * nameHash + valueHash;
    }

    /**
     * Retrieves datatype of this field.
     * 
     * @return DataType of this field.
     */
    public DataType getDatatype()
    {
        return mDataType;
    }

    /**
     * Retrieves name of this field.
     * 
     * @return String value representing the name of this field.
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Get the field value as byte array.
     * 
     * @return the field value as array of bytes if datatype is <CODE>IField.DATATYPE_BYTES</CODE>.
     */
    public byte[] getValueBytes()
    {
        // This is an identity comparison with the DATATYPE_BYTES constant.
        return ( ( mDataType == DATATYPE_BYTES ) ? (byte[])mValue : null );
    }

    /**
     * Returns the field value as double.
     * 
     * @return for <CODE>IField.DATATYPE_DOUBLE</CODE>, <CODE>IField.DATATYPE_INT</CODE> and
     *         <CODE>IField.DATATYPE_LONG</CODE>: numeric value as double. for <CODE>IField.DATATYPE_STRING</CODE>:
     *         parsed string. for other datatype: 0.0.
     */
    public double getValueDouble()
    {
        switch( mDataType.getIntCode() )
        {
            // Int and long values widen to double. Long values beyond 2^53 may lose precision.
            case DATATYPECODE_INT:
            case DATATYPECODE_DOUBLE:
            case DATATYPECODE_LONG:
                return ( (Number)mValue ).doubleValue();

            case DATATYPECODE_STRING:
                try
                {
                    // Unparsable text yields 0.0 instead of throwing. Byte, list and unset fields
                    // also yield 0.0.
                    return Double.parseDouble( (String)mValue );
                }
                catch( Exception e )
                {
                    return 0.0;
                }
        }

        return 0.0;
    }

    /**
     * Returns the field value as integer.
     * 
     * @return for <CODE>IField.DATATYPE_DOUBLE</CODE>, <CODE>IField.DATATYPE_INT</CODE> and
     *         <CODE>IField.DATATYPE_LONG</CODE>: numeric value as int. for <CODE>IField.DATATYPE_STRING</CODE>:
     *         parsed string. for other datatype: 0.
     */
    public int getValueInt()
    {
        switch( mDataType.getIntCode() )
        {
            case DATATYPECODE_INT:
            case DATATYPECODE_DOUBLE:
            case DATATYPECODE_LONG:
                // A double truncates toward zero (2.9 becomes 2), and a long keeps only its low 32
                // bits.
                return ( (Number)mValue ).intValue();

            case DATATYPECODE_STRING:
                try
                {
                    // Integer.parseInt rejects a decimal point, so "2.5" yields 0.
                    return Integer.parseInt( (String)mValue );
                }
                catch( Exception e )
                {
                    return 0;
                }
        }

        return 0;
    }

    /**
     * Get the field value as IFieldGroupList.
     * 
     * @return the field value as IFieldGroupList if datatype is <CODE>IField.DATATYPE_LIST</CODE>.
     */
    public IFieldGroupList getValueList()
    {
        return ( mDataType.getIntCode() == DATATYPECODE_LIST ) ? (IFieldGroupList)mValue
                : null;
    }

    /**
     * Returns the field value as long.
     * 
     * @return for <CODE>IField.DATATYPE_DOUBLE</CODE>, <CODE>IField.DATATYPE_INT</CODE> and
     *         <CODE>IField.DATATYPE_LONG</CODE>: numeric value as long. for <CODE>IField.DATATYPE_STRING</CODE>:
     *         parsed string. for other datatype: 0.
     */
    public long getValueLong()
    {
        switch( mDataType.getIntCode() )
        {
            case DATATYPECODE_INT:
            case DATATYPECODE_DOUBLE:
            case DATATYPECODE_LONG:
                // A double truncates toward zero, so -2.9 becomes -2.
                return ( (Number)mValue ).longValue();

            case DATATYPECODE_STRING:
                try
                {
                    // Long.parseLong rejects a decimal point, so "2.5" yields 0.
                    return Long.parseLong( (String)mValue );
                }
                catch( Exception e )
                {
                    return 0;
                }
        }

        return 0;
    }

    /**
     * Returns the field value as string.
     * 
     * @return String value of the object or null if the object is null or not a string or number.
     */
    public String getValueString()
    {
        if( mValue != null )
        {
            // Byte and list values have no string form here and return null.
            switch( mDataType.getIntCode() )
            {
                case DATATYPECODE_STRING:
                    return (String)mValue;
                case DATATYPECODE_INT:
                case DATATYPECODE_DOUBLE:
                case DATATYPECODE_LONG:
                    return mValue.toString();
            }
        }

        return null;
    }

    /**
     * Checks if the value of this field is null.
     * 
     * @return boolean value specifying if the value is null.
     */
    public boolean isNullValue()
    {
        // This is true for a freshly constructed field and for one that has been given only null
        // values.
        return mValue == null;
    }

    /**
     * Reads the object state. The object must decide how much data it will read. Reads serialized data so fast as
     * possible.
     * 
     * @param in java.io.ObjectInput object to read data from.
     * @see java.io.Externalizable#readExternal(ObjectInput)
     * @throws IOException for i/o errors.
     * @throws ClassNotFoundException class not found.
     */
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        // The read order must match writeExternal: name, datatype code, then payload.
        mName = in.readUTF();
        final int code = in.readInt();
        // An unknown code reads no payload and leaves the datatype and value unchanged.
        if( code == DATATYPE_BYTES.getIntCode() )
        {
            final int len = in.readInt();
            // The length prefix is followed by exactly that many raw bytes.
            final byte[] bytes = readBytes( in, len );
            setValueBytes( bytes );
        }
        else if( code == DATATYPE_DOUBLE.getIntCode() )
        {
            setValue( in.readDouble() );
        }
        else if( code == DATATYPE_INT.getIntCode() )
        {
            setValue( in.readInt() );
        }
        else if( code == DATATYPE_LONG.getIntCode() )
        {
            setValue( in.readLong() );
        }
        else if( code == DATATYPE_STRING.getIntCode() )
        {
            setValue( in.readUTF() );
        }
        else if( code == DATATYPE_LIST.getIntCode() )
        {
            // Nested lists recurse through UniversalFieldGroupList.readExternal.
            UniversalFieldGroupList list = new UniversalFieldGroupList();
            list.readExternal( in );
            setValue( list );
        }
    }

    /**
     * Sets the name of this field.
     * 
     * @param newName String value representing the new name of this field
     */
    public void setName( String newName )
    {
        mName = newName;
    }

    /**
     * Sets the value of this field to the new byte array value. The datatype is set to
     * <CODE>IField.DATATYPE_BYTES</CODE> if the value is not null.
     * 
     * @param newValue the new object representing the value of this field.
     */
    public void setValueBytes( byte[] newValue )
    {
        // A null value keeps the previous value and datatype.
        if( newValue == null )
        {
            return;
        }

        mDataType = DATATYPE_BYTES;
        // The array is kept by reference, so later changes by the caller show through.
        mValue = newValue;
    }

    /**
     * Sets the value of this field to the new string one. The datatype is set to
     * <CODE>IField.DATATYPE_STRING</CODE> if the value is not null.
     * 
     * @param newValue the new object representing the value of this field.
     */
    public void setValue( String newValue )
    {
        // A null value keeps the previous value and datatype.
        if( newValue == null )
        {
            return;
        }

        mDataType = DATATYPE_STRING;
        mValue = newValue;
    }

    /**
     * Sets the value of this field to the new Nested List value. The datatype is set to
     * <CODE>IField.DATATYPE_LIST</CODE> if the value is not null.
     * 
     * @param newValue the new object representing the value of this field.
     */
    public void setValue( IFieldGroupList newValue )
    {
        // A null value keeps the previous value and datatype.
        if( newValue == null )
        {
            return;
        }

        mDataType = DATATYPE_LIST;
        // The list is kept by reference. writeExternal requires it to be a
        // UniversalFieldGroupList.
        mValue = newValue;
    }

    /**
     * Sets the value of this field to the new double one. The datatype is set to
     * <CODE>IField.DATATYPE_DOUBLE</CODE>.
     * 
     * @param newValue the new double value.
     */
    public void setValue( double newValue )
    {
        mDataType = DATATYPE_DOUBLE;
        // The value is boxed so the numeric getters can read all three numeric types through
        // Number.
        mValue = new Double( newValue );
    }

    /**
     * Sets the value of this field to the new int one. The datatype is set to
     * <CODE>IField.DATATYPE_INT</CODE>.
     * 
     * @param newValue the new int value.
     */
    public void setValue( int newValue )
    {
        mDataType = DATATYPE_INT;
        mValue = new Integer( newValue );
    }

    /**
     * Sets the value of this field to the new long one. The datatype is set to
     * <CODE>IField.DATATYPE_LONG</CODE>.
     * 
     * @param newValue the new long value.
     */
    public void setValue( long newValue )
    {
        mDataType = DATATYPE_LONG;
        mValue = new Long( newValue );
    }

    /**
     * Sets the value of this field to the new one. The datatype is set to the corresponding type of the new object.
     * 
     * @param newValue the new object representing the value of this field.
     */
    public void setValue( Object newValue )
    {
        // A null value keeps the previous value and datatype.
        if( newValue == null )
        {
            return;
        }

        // State is reset before dispatch, so a value of a type not listed below leaves the field
        // typed as string with a null value.
        mDataType = DATATYPE_STRING;
        mValue = null;
        if( newValue instanceof Integer )
        {
            setValue( ( (Integer)newValue ).intValue() );
        }
        else if( newValue instanceof String )
        {
            setValue( (String)newValue );
        }
        else if( newValue instanceof IFieldGroupList )
        {
            setValue( (IFieldGroupList)newValue );
        }
        else if( newValue instanceof Double )
        {
            setValue( ( (Double)newValue ).doubleValue() );
        }
        else if( newValue instanceof Long )
        {
            setValue( ( (Long)newValue ).longValue() );
        }
        else if( newValue instanceof byte[] )
        {
            setValueBytes( (byte[])newValue );
        }
    }

    /**
     * Copies deep the data from the supplied field.
     * 
     * @param sourceField - the field we want to mirror.
     * @see com.pridaria.messaging.IField#set(IField )
     */
    public void set( IField sourceField )
    {
        // A null source leaves this field unchanged.
        if( sourceField == null )
        {
            return;
        }

        // State is cleared first, so a source datatype not handled below leaves DATATYPE_NONE
        // and a null value.
        mDataType = DATATYPE_NONE;
        mName = null;
        mValue = null;
        mName = sourceField.getName();
        // Values are copied through the typed getters, so numbers get fresh boxed objects.
        switch( sourceField.getDatatype().getIntCode() )
        {
            case DATATYPECODE_DOUBLE:
                setValue( sourceField.getValueDouble() );
                break;
            case DATATYPECODE_INT:
                setValue( sourceField.getValueInt() );
                break;
            case DATATYPECODE_LIST:
                setValue( sourceField.getValueList() );
                break;
            case DATATYPECODE_LONG:
                setValue( sourceField.getValueLong() );
                break;
            case DATATYPECODE_STRING:
                setValue( sourceField.getValueString() );
                break;
            default:
                if( DATATYPE_BYTES.equals( sourceField.getDatatype() ) )
                {
                    final byte[] bytes = sourceField.getValueBytes();
                    setValueBytes( bytes != null ? bytes.clone() : null );
                }
                break;
        }
    }

    public String toString()
    {
        String on = mName;
        // A null name prints as "null".
        if( IField.DATATYPE_LIST.equals( mDataType ) )
        {
            on += "=list\n";
            on += "--------\n";
            on += mValue;
            on += "--------";
        }
        else
        {
            on += "=" + mValue;
        }
        return on;
    }

    /**
     * Writes the object state.
     * 
     * @param out ObjectOutput Object to write data to.
     * @throws IOException for i/o errors.
     * @see java.io.Externalizable#writeExternal(ObjectOutput)
     */
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        // The name must be non-null, and writeUTF limits it to 65535 encoded bytes.
        out.writeUTF( mName );
        final int code = mDataType.getIntCode();
        // The code goes first so readExternal can choose which payload to read.
        out.writeInt( code );
        if( code == DATATYPE_BYTES_CODE )
        {
            // The length prefix pairs with readBytes on the reading side.
            out.writeInt( ( (byte[])mValue ).length );
            out.write( (byte[])mValue );
        }
        if( code == DATATYPE_DOUBLE_CODE )
        {
            out.writeDouble( ( (Double)mValue ).doubleValue() );
        }
        else if( code == DATATYPE_INT_CODE )
        {
            out.writeInt( ( (Integer)mValue ).intValue() );
        }
        else if( code == DATATYPE_LONG_CODE )
        {
            out.writeLong( ( (Long)mValue ).longValue() );
        }
        else if( code == DATATYPE_STRING_CODE )
        {
            out.writeUTF( (String)mValue );
        }
        else if( code == DATATYPE_LIST_CODE )
        {
            // The cast throws ClassCastException for any other IFieldGroupList implementation.
            UniversalFieldGroupList list = (UniversalFieldGroupList)mValue;
            list.writeExternal( out );
        }
    }
}
