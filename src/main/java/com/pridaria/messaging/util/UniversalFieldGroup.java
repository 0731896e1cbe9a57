package com.pridaria.messaging.util;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Extends the HashMap. This hash map keys are the fields' names and values are IField object.
 */
public class UniversalFieldGroup extends HashMap implements IFieldGroup, Externalizable
{
    private static final long serialVersionUID = -6548334081567575950L;

    /**
     * Holds one iterator per thread for getFirst and getNext. Weak keys let an entry go once its
     * Thread object is collected.
     */
    private WeakHashMap mIteratorMap = new WeakHashMap();

    /**
     * Constructs an empty field group.
     */
    public UniversalFieldGroup()
    {
        // default constructor
    }

    /**
     * Puts a field with the specified name and value into this group.
     * 
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setValue( String name, double value )
    {
        // As in any HashMap, putting a field under an existing name replaces the previous field.
        put( name, new UniversalField( name, value ) );
    }

    /**
     * Puts a field with the specified name and value into this group.
     * 
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setValue( String name, IFieldGroupList value )
    {
        // The cast selects the list constructor. With null it creates a field of DATATYPE_NONE.
        IField field = new UniversalField( name, (IFieldGroupList)null );
        // The list goes in through setValue, which in UniversalField keeps the caller's list
        // without copying, unlike the list constructor. A null value leaves the field at
        // DATATYPE_NONE.
        field.setValue( value );
        put( name, field );
    }

    /**
     * Puts a field with the specified name and value into this group.
     * 
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setValue( String name, byte[] value )
    {
        put( name, new UniversalField( name, value ) );
    }

    /**
     * Puts a field with the specified name and value into this group.
     * 
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setValue( String name, int value )
    {
        put( name, new UniversalField( name, value ) );
    }

    /**
     * Puts a field with the specified name and value into this group.
     * 
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setValue( String name, long value )
    {
        put( name, new UniversalField( name, value ) );
    }

    /**
     * Puts a field with the specified name and value into this group.
     * 
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setValue( String name, String value )
    {
        // A null string still puts a field, with no value and datatype DATATYPE_NONE.
        put( name, new UniversalField( name, value ) );
    }

    /**
     * Constructs this field group as a deep copy of the existing field group.
     * 
     * @param existingFieldGroup - existing fieldGroup to copy.
     */
    public UniversalFieldGroup( IFieldGroup existingFieldGroup )
    {
        this();
        // A null source yields an empty group.
        if( existingFieldGroup != null )
        {
            final List fields = existingFieldGroup.getFields();
            for( int i = 0, size = fields.size(); i < size; i++ )
            {
                // putField stores copies, so this group shares no field objects with the source.
                putField( (IField)fields.get( i ) );
            }
        }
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
     * Gets the field with the specified name.
     * 
     * @param name of the field.
     * @return the value of field with specified name, null if the field does not exist.
     * @see com.pridaria.messaging.IFieldGroup#getField(String)
     */
    public IField getField( String name )
    {
        // Returns null when no field has that name. Entries added directly through HashMap.put
        // must still be IField, or the cast fails.
        return (IField)get( name );
    }

    /**
     * Returns list of fields.
     * 
     * @return list of fields.
     * @see com.pridaria.messaging.IFieldGroup#getFields()
     */
    public List getFields()
    {
        // This is a snapshot in HashMap iteration order. Changes to the returned list do not
        // affect the group.
        return new ArrayList( values() );
    }

    /**
     * Returns the first field if exists.
     * 
     * @return non-null value of the field if exists, else <CODE>null</CODE>.
     * @see com.pridaria.messaging.IFieldGroup#getFirst()
     */
    public synchronized IField getFirst()
    {
        // Each call restarts this thread's iteration. Adding or removing fields before the next
        // getNext makes the stored iterator throw ConcurrentModificationException.
        final Iterator it = values().iterator();
        // store the derived iterator
        mIteratorMap.put( Thread.currentThread(), it );
        final IField field = it.hasNext() ? (IField)it.next() : null;
        // if current iterator unusable then it must be removed
        if( field == null )
        {
            // For an empty group no iterator is kept, so the next getNext starts over.
            mIteratorMap.remove( Thread.currentThread() );
        }
        return field;
    }

    /**
     * Returns the next field if exists. If getFirst was not called by this thread, the first field is returned.
     * 
     * @return non-null value of the field if exists, else <CODE>null</CODE>.
     * @see com.pridaria.messaging.IFieldGroup#getNext()
     */
    public synchronized IField getNext()
    {
        IField field;
        // Once the end has been reached the entry is gone, so the following getNext returns the
        // first field again.
        final Iterator it = (Iterator)mIteratorMap.get( Thread.currentThread() );
        if( it != null )
        {
            field = it.hasNext() ? (IField)it.next() : null;
            // current iterator is unusable then it must be removed
            if( field == null )
            {
                mIteratorMap.remove( Thread.currentThread() );
            }
        }
        else
        {
            field = getFirst();
        }
        return field;
    }

    /**
     * Returns the value of the specified field, expected to be byte array.
     * 
     * @param name the name of the field.
     * @return the value of the field, null if field does not exists or its value is not byte array.
     * @see com.pridaria.messaging.IFieldGroup#getValueBytes(java.lang.String)
     */
    public byte[] getValueBytes( String name )
    {
        // The cast requires the stored value to be a UniversalField.
        final UniversalField uField = (UniversalField)get( name );
        return ( uField != null ? uField.getValueBytes() : null );
    }

    /**
     * Get the value of the specified field converted to double.
     * 
     * @param name the name of the field.
     * @return the value of the field represented as double, 0.0 if the field does not exist.
     * @see com.pridaria.messaging.IFieldGroup#getValueDouble(java.lang.String)
     */
    public double getValueDouble( String name )
    {
        final IField field = (IField)get( name );
        // A missing field yields 0.0, the same result as a field of non-numeric type.
        return ( field != null ? field.getValueDouble() : 0.0 );
    }

    /**
     * Returns the value of the specified field. The value of the field is converted to int.
     * 
     * @param name of the field
     * @return value of the field as int, 0 if the field does not exist.
     * @see com.pridaria.messaging.IFieldGroup#getValueInt(java.lang.String)
     */
    public int getValueInt( String name )
    {
        final IField field = (IField)get( name );
        return ( field != null ? field.getValueInt() : 0 );
    }

    /**
     * Returns the value of the specified field.
     * 
     * @param name of the field.
     * @return value of the field as IFieldGroupList, null if the field does not exists.
     * @see com.pridaria.messaging.IFieldGroup#getValueList(java.lang.String)
     */
    public IFieldGroupList getValueList( String name )
    {
        final IField field = (IField)get( name );
        return ( field != null ? field.getValueList() : null );
    }

    /**
     * Returns the value of the specified field. The value of the field is converted to long.
     * 
     * @param name of the field
     * @return value of the field as long, 0 if the field does not exist.
     * @see com.pridaria.messaging.IFieldGroup#getValueLong(java.lang.String)
     */
    public long getValueLong( String name )
    {
        final IField field = (IField)get( name );
        return ( field != null ? field.getValueLong() : 0 );
    }

    /**
     * Returns the value of the specified field. The value of the field is converted to String.
     * 
     * @param name of the field
     * @return value of the field as string, null if the field does not exist.
     * @see com.pridaria.messaging.IFieldGroup#getValueString(java.lang.String)
     */
    public String getValueString( String name )
    {
        final IField field = (IField)get( name );
        return ( field != null ? field.getValueString() : null );
    }

    /**
     * Adds a copy of the field to this field group.
     * 
     * @param existentField - the field user want to add.
     * @see com.pridaria.messaging.IFieldGroup#putField(com.pridaria.messaging.IField)
     */
    public void putField( IField existentField )
    {
        if( existentField != null )
        {
            // The copy is keyed by the source field's name, so later changes to the source do not
            // affect this group.
            put( existentField.getName(), new UniversalField( existentField ) );
        }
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
        // Entries are added to the existing ones rather than replacing the map. A name that is
        // already present is overwritten.
        final int len = in.readInt();
        for( int i = 0; i < len; i++ )
        {
            // The map key is read ahead of the field, which then reads its own name as well.
            // writeExternal writes both.
            final String name = in.readUTF();
            UniversalField f = new UniversalField();
            f.readExternal( in );
            put( name, f );
        }
    }

    /**
     * Returns a string representation of this object as a pair "name"="value"; for each field and each field is
     * separated from others with ";".
     * 
     * @return string representing this object.
     * @see java.util.HashMap#toString()
     */
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        for( final Iterator iterator = keySet().iterator(); iterator.hasNext(); )
        {
            // Fields appear in HashMap iteration order, not insertion order.
            sb.append( (IField)get( (String)iterator.next() ) );
            sb.append( ";" );
        }
        return sb.toString();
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
        // The count goes first so readExternal knows how many entries follow.
        out.writeInt( size() );
        for( final Object entrie : entrySet() )
        {
            final Map.Entry entry = (Map.Entry)entrie;
            // Each key is followed by its field. The values must be UniversalField, or the cast
            // fails.
            out.writeUTF( (String)entry.getKey() );
            ((UniversalField)entry.getValue()).writeExternal( out );
        }
    }

}
