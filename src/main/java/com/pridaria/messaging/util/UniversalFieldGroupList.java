package com.pridaria.messaging.util;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.WeakHashMap;

/**
 * One or more IFieldGroup objects in an ordered structure.
 */
public class UniversalFieldGroupList implements IFieldGroupList, Externalizable
{
    /**
     * All groups in this list
     */
    private List mList = new ArrayList();

    /**
     * Map containing the iterators, one for each thread.
     */
    private WeakHashMap mIteratorMap = new WeakHashMap();

    /**
     * Constructs a field group list.
     */
    public UniversalFieldGroupList()
    {
    }

    /**
     * Constructs a field group list as a deep copy of the existing one.
     * 
     * @param existingFieldGroupList - the existing one we want to copy
     */
    public UniversalFieldGroupList( IFieldGroupList existingFieldGroupList )
    {
        this();
        if( existingFieldGroupList != null )
        {
            final List fields = existingFieldGroupList.getFields();
            for( int i = 0; i < fields.size(); i++ )
            {
                final IFieldGroup existFieldGroup = (IFieldGroup)fields.get( i );
                // Each group is deep-copied into a UniversalFieldGroup.
                put( new UniversalFieldGroup( existFieldGroup ) );
            }
        }
    }

    /**
     * Get the list of field groups from this list.
     * 
     * @return the list of field groups, empty list if there are none.
     * @see com.pridaria.messaging.IFieldGroupList#getFields()
     */
    public List getFields()
    {
        // Returns a copy, so changes to the returned list leave this list untouched.
        return new ArrayList( mList );
    }

    /**
     * Returns the first group if exists.
     * 
     * @return non-<CODE>null</CODE> value of the group if exists, else <CODE>null</CODE>.
     * @see com.pridaria.messaging.IFieldGroupList#getFirst()
     */
    public synchronized IFieldGroup getFirst()
    {
        // Each thread has its own position. A put before the next getNext makes the stored
        // iterator throw ConcurrentModificationException.
        final ListIterator it = mList.listIterator();
        // store the derived iterator
        mIteratorMap.put( Thread.currentThread(), it );
        // A null group stored through put ends the iteration early, because null also marks the
        // end.
        final IFieldGroup fieldGroup = (IFieldGroup)( it.hasNext() ? it.next() : null );
        // if current iterator unusable then it must be removed
        if( fieldGroup == null )
        {
            mIteratorMap.remove( Thread.currentThread() );
        }
        return fieldGroup;
    }

    /**
     * Returns the next group if exists. If getFirst was not called by this thread, the first group is returned.
     * 
     * @return non-<CODE>null</CODE> value of the group if exists, else <CODE>null</CODE>.
     * @see com.pridaria.messaging.IFieldGroupList#getNext()
     */
    public synchronized IFieldGroup getNext()
    {
        final IFieldGroup fieldGroup;
        final Iterator it = (Iterator)mIteratorMap.get( Thread.currentThread() );
        if( it != null )
        {
            fieldGroup = (IFieldGroup)( it.hasNext() ? it.next() : null );
            // current iterator is unusable then it must be removed
            if( fieldGroup == null )
            {
                // The entry is removed, so the next getNext restarts from the first group.
                mIteratorMap.remove( Thread.currentThread() );
            }
        }
        else
        {
            fieldGroup = getFirst();
        }
        return fieldGroup;
    }

    /**
     * Stores the specified field group.
     * 
     * @param fieldGroup - the field group to store.
     * @see com.pridaria.messaging.IFieldGroupList#put(com.pridaria.messaging.IFieldGroup)
     */
    public void put( IFieldGroup fieldGroup )
    {
        // The group is stored without copying. Any IFieldGroup is accepted here; writeExternal
        // writes one of another kind through a UniversalFieldGroup copy of it.
        mList.add( fieldGroup );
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
        final int len = in.readInt();
        // Existing contents are replaced entirely, unlike UniversalFieldGroup.readExternal, which
        // merges.
        mList = new ArrayList();
        for( int i = 0; i < len; i++ )
        {
            UniversalFieldGroup fg = new UniversalFieldGroup();
            fg.readExternal( in );
            mList.add( fg );
        }
    }

    /**
     * Get the size of this list.
     * 
     * @return the number of field groups in list.
     * @see com.pridaria.messaging.IFieldGroupList#size()
     */
    public int size()
    {
        return mList.size();
    }

    /**
     * Returns a string representation of this list: one numbered line per field group.
     * 
     * @return a string representation of this fieldGroup list.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        int row = 0;

        for( final ListIterator iter = mList.listIterator(); iter.hasNext(); )
        {
            // Rows are numbered from 1.
            buf.append( ++row );
            buf.append( ":\t" );
            buf.append( iter.next() );
            buf.append( "\n" );
        }

        return buf.toString();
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
        // The count goes first so readExternal knows how many groups follow.
        out.writeInt( mList.size() );
        for( int i = 0; i < mList.size(); i++ )
        {
            final Object fieldGroup = mList.get( i );
            ( fieldGroup instanceof UniversalFieldGroup ? (UniversalFieldGroup)fieldGroup
                    : new UniversalFieldGroup( (IFieldGroup)fieldGroup ) ).writeExternal( out );
        }
    }
}
