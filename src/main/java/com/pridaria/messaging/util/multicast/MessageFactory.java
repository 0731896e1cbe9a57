/*
 * Builds in-memory messages out of named, typed fields. A message wraps a field group, which is a
 * hash map from field name to field, and each field holds one value whose runtime class decides
 * its data type. Message type and session id are plain string fields under the fixed names "35"
 * and "SID", so setting either again replaces the earlier field. Field group lists keep groups in
 * insertion order. Groups and lists share a getFirst/getNext cursor: getNext returns null until
 * getFirst has started a pass. getInstance hands out one lazily created factory shared by all
 * callers.
 */
package com.pridaria.messaging.util.multicast;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every product type below has a private constructor, so outside code gets messages, groups, lists
 * and fields only through these factory methods.
 */
public class MessageFactory implements IMessageFactory, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Read once when the class loads; all the toString methods below use it to put each entry and
     * the closing bracket on their own lines.
     */
    protected static final String EOL = System.getProperty("line.separator");
    
    /**
     * Static, so it is not part of any serialized factory; getInstance fills it on first use.
     */
    private static MessageFactory messageFactory = null;
    
    @Override
    public IMessage createMessage(IFieldGroup fields) {
        // Starts from a message with its own empty group.
        SimplifiedIMessage m = new SimplifiedIMessage();
        if (fields instanceof IMessage) {
            // copy message type, session id and all fields of the given message
            m.setMsgType(((IMessage) fields).getMsgType());
            m.setSessionID(((IMessage) fields).getSessionID());
            // The source's field list also holds its "35" and "SID" fields, so those are set a
            // second time here. addField writes values into fields owned by the new message, so
            // the new message does not share scalar fields with the source. A list value that is
            // already a SimplifiedIFieldGroupList is still shared by reference.
            for (IField f : (List<IField>) ((IMessage) fields).getFields()) {
                m.addField(f);
            }
        } else {
            // The given group is used as-is, not copied, so later changes through either the group
            // or the message show in both.
            m.setFieldGroup(fields);
        }
        return m;
    }
    
    @Override
    public IMessage createMessage(String msgType) {
        // A null type stores no "35" field at all.
        SimplifiedIMessage m = new SimplifiedIMessage();
        m.setMsgType(msgType);
        return m;
    }
    
    @Override
    public IMessage createMessage(String SID, String msgType) {
        // Either argument may be null; that field is then simply not created.
        SimplifiedIMessage m = new SimplifiedIMessage();
        m.setSessionID(SID);
        m.setMsgType(msgType);
        return m;
    }
    
    /**
     * The method is synchronized, so the null check and creation run as one step and concurrent
     * first callers all receive the same instance.
     */
    public static synchronized MessageFactory getInstance() {
        if (messageFactory == null) {
            messageFactory = new MessageFactory();
        }
        return messageFactory;
    }
    
    @Override
    public IField createField() {
        // The new field has no name and a null value, so its data type is DATATYPE_NONE until a
        // value is set.
        return new SimplifiedIField();
    }
    
    @Override
    public IFieldGroup createFieldGroup() {
        return new SimplifiedIFieldGroup();
    }
    
    @Override
    public IFieldGroupList createFieldGroupList() {
        return new SimplifiedIFieldGroupList();
    }
    
    /**
     * All message state lives in the wrapped field group; the type and session id are ordinary
     * entries of it.
     */
    public static final class SimplifiedIMessage implements IMessage, Serializable {
        
        /**
         * Field name under which the message type is stored as a string.
         */
        protected static final String TAG_MSGTYPE = "35";
        
        private static final long serialVersionUID = 1L;
        
        /**
         * Starts as a fresh empty group; setFieldGroup or createMessage(IFieldGroup) can replace
         * it with a caller's group.
         */
        private IFieldGroup mFieldGroup = new SimplifiedIFieldGroup();
        
        private SimplifiedIMessage() {
        }
        
        /**
         * Dispatches on the field's data type code and routes the value through the matching
         * setValue. An existing field of that name is therefore updated in place, and otherwise a
         * new field is created. For example, an INT field "38" holding 100 becomes setValue("38",
         * 100). Codes are compared, so any DataType with a matching code selects the branch.
         */
        public void addField(IField f) {
            IField.DataType type = f.getDatatype();
            
            if (type.getIntCode() == IField.DATATYPE_INT.getIntCode()) {
                setValue(f.getName(), f.getValueInt());
            } else if (type.getIntCode() == IField.DATATYPE_STRING.getIntCode()) {
                setValue(f.getName(), f.getValueString());
            } else if (type.getIntCode() == IField.DATATYPE_DOUBLE.getIntCode()) {
                setValue(f.getName(), f.getValueDouble());
            } else if (type.getIntCode() == IField.DATATYPE_LONG.getIntCode()) {
                setValue(f.getName(), f.getValueLong());
            } else if (type.getIntCode() == IField.DATATYPE_BYTES.getIntCode()) {
                setValue(f.getName(), f.getValueBytes());
            } else if (type.getIntCode() == IField.DATATYPE_LIST.getIntCode()) {
                setValue(f.getName(), f.getValueList());
            } else {
                // For any other type, such as a field with a null value, a name-only field
                // replaces whatever was stored under that name.
                final SimplifiedIField sf = new SimplifiedIField();
                sf.setName(f.getName());
                mFieldGroup.putField(sf);
            }
        }
        
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            // Requires the exact class. Two messages are equal when their groups hold equal fields
            // by name and value, whatever their cursor positions.
            if (SimplifiedIMessage.class != o.getClass()) {
                return false;
            }
            final SimplifiedIMessage other = (SimplifiedIMessage) o;
            
            if (mFieldGroup == null){
                if( other.mFieldGroup != null ) return false;
            } else if(!mFieldGroup.equals(other.mFieldGroup)) return false;
            
            return true;
        }
        
        @Override
        public IField getField(String msgField) {
            return mFieldGroup.getField(msgField);
        }
        
        @Override
        public List getFields() {
            // Returns a fresh list, so adding to or removing from it leaves the message unchanged.
            // The field objects inside are the stored ones, and their order follows the group's
            // hash map.
            return new ArrayList<IField>(mFieldGroup.getFields());
        }
        
        @Override
        public IField getFirst() {
            return mFieldGroup.getFirst();
        }
        
        @Override
        public String getMsgType() {
            // Returns the string form of field "35"; a type stored with setValue(String, int)
            // comes back as its decimal text.
            return mFieldGroup.getField(TAG_MSGTYPE).getValueString();
        }
        
        @Override
        public IField getNext() {
            return mFieldGroup.getNext();
        }
        
        @Override
        public String getSessionID() {
            // Returns null when no session id was ever set.
            IField field = mFieldGroup.getField("SID");            
            return field != null ? field.getValueString() : null;
        }
        
        @Override
        public byte[] getValueBytes(String msgField) {
            // When the name is missing, the message-level getters return null for bytes, lists and
            // strings and 0 for numbers. The group-level getValueBytes returns an empty array
            // instead.
            final IField value = mFieldGroup.getField(msgField);
            return (value != null ? value.getValueBytes() : null);
        }
        
        @Override
        public double getValueDouble(String msgField) {
            final IField value = mFieldGroup.getField(msgField);
            return (value != null ? value.getValueDouble() : 0d);
        }
        
        @Override
        public int getValueInt(String msgField) {
            final IField value = mFieldGroup.getField(msgField);
            return (value != null ? value.getValueInt() : 0);
        }
        
        @Override
        public IFieldGroupList getValueList(String msgField) {
            final IField value = mFieldGroup.getField(msgField);
            return (value != null ? value.getValueList() : null);
        }
        
        @Override
        public long getValueLong(String msgField) {
            final IField value = mFieldGroup.getField(msgField);
            return (value != null ? value.getValueLong() : 0);
        }
        
        @Override
        public String getValueString(String msgField) {
            final IField value = mFieldGroup.getField(msgField);
            return (value != null ? value.getValueString() : null);
        }
        
        @Override
        public int hashCode() {
            // Derived from the group alone, matching equals.
            return (mFieldGroup != null ? mFieldGroup.hashCode() : 0);
        }
        
        @Override
        public void printState(PrintStream out) {
            // Writes toString with no trailing line separator.
            out.print(toString());
        }
        
        @Override
        public void putField(IField field) {
            // The given object itself is stored under its current name, replacing any field of
            // that name. Later changes to that object show in the message.
            mFieldGroup.putField(field);
        }
        
        /**
         * Replaces everything, including the "35" and "SID" fields, and keeps a reference to the
         * caller's group.
         */
        public void setFieldGroup(IFieldGroup groups) {
            mFieldGroup = groups;
        }
        
        @Override
        public boolean setMsgType(String msgType) {
            if (msgType != null) {
                final SimplifiedIField field = new SimplifiedIField();
                field.setName(TAG_MSGTYPE);
                field.setValue(msgType);
                mFieldGroup.putField(field);
            }
            return true;
        }
        
        @Override
        public boolean setSessionID(String sessionId) {
            if (sessionId != null) {
                final SimplifiedIField field = new SimplifiedIField();
                field.setName("SID");
                field.setValue(sessionId);
                mFieldGroup.putField(field);
            }
            return true;
        }
        
        @Override
        public void setValue(String msgField, byte[] value) {
            // An existing field is updated in place, so a field object put in by a caller changes
            // too. Otherwise a new field is created. The array is kept by reference, though the
            // field's getter hands out copies.
            IField field = mFieldGroup.getField(msgField);
            if (field != null) {
                field.setValueBytes(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValueBytes(value);
                mFieldGroup.putField(nf);
            }
        }
        
        @Override
        public void setValue(String msgField, double value) {
            // Same update-or-create pattern as the byte variant. Because data type follows the
            // value's class, a field that held "7" and is set to 7.0 becomes DOUBLE.
            IField field = mFieldGroup.getField(msgField);
            if (field != null) {
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mFieldGroup.putField(nf);
            }
        }
        
        @Override
        public void setValue(String msgField, IFieldGroupList value) {
            IField field = mFieldGroup.getField(msgField);
            if (field != null) {
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mFieldGroup.putField(nf);
            }
        }
        
        @Override
        public void setValue(String msgField, int value) {
            IField field = mFieldGroup.getField(msgField);
            if (field != null) {
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mFieldGroup.putField(nf);
            }
        }
        
        @Override
        public void setValue(String msgField, long value) {
            IField field = mFieldGroup.getField(msgField);
            if (field != null) {
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mFieldGroup.putField(nf);
            }
        }
        
        @Override
        public void setValue(String msgField, String value) {
            IField field = mFieldGroup.getField(msgField);
            if (field != null) {
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mFieldGroup.putField(nf);
            }
        }
        
        public String toString() {
            // Renders as "Message [" plus the group text, then a line separator and "]".
            return new StringBuilder().append("Message [").append(mFieldGroup.toString()).append(MessageFactory.EOL).append("]").toString();
        }
    }
    
    /**
     * An ordered list of groups that allows duplicates. Groups are stored as given, without
     * copying.
     */
    public static final class SimplifiedIFieldGroupList implements IFieldGroupList, Serializable {
        
        private static final long serialVersionUID = 1L;
        
        private final List<IFieldGroup> fieldGroups = new ArrayList<IFieldGroup>();
        /**
         * The cursor is transient, so after deserialization getNext returns null until getFirst
         * runs. There is one cursor per list, so two interleaved traversals move the same
         * position. A put during a traversal makes the next ArrayList iterator step throw
         * ConcurrentModificationException.
         */
        private transient Iterator<IFieldGroup> mIterator = null;
        
        private SimplifiedIFieldGroupList() {
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Equal only to the same class holding equal groups in the same order; the cursor is
            // ignored.
            if (SimplifiedIFieldGroupList.class != obj.getClass()) {
                return false;
            }
            final SimplifiedIFieldGroupList other = (SimplifiedIFieldGroupList) obj;
 
            if (fieldGroups == null){
                if( other.fieldGroups != null ) return false;
            } else if(!fieldGroups.equals(other.fieldGroups)) return false;

            return true;
        }
        
        public List getFields() {
            // The returned list is a copy, but the group objects in it are the stored ones.
            return new ArrayList<IFieldGroup>(fieldGroups);
        }
        
        @Override
        public IFieldGroup getFirst() {
            // Every call restarts from the beginning. An empty list returns null and leaves the
            // cursor exhausted.
            mIterator = fieldGroups.iterator();
            if (mIterator.hasNext()) {
                return mIterator.next();
            }
            return null;
        }
        
        @Override
        public IFieldGroup getNext() {
            // Returns null both at the end and before any getFirst. A null element stored by put
            // also yields null, which cannot be told apart from the end.
            if ((mIterator != null) && mIterator.hasNext()) {
                return mIterator.next();
            }
            return null;
        }
        
        @Override
        public int hashCode() {
            return (fieldGroups != null ? fieldGroups.hashCode() : 0);
        }
        
        @Override
        public void put(IFieldGroup fieldGroup) {
            fieldGroups.add(fieldGroup);
        }
        
        @Override
        public int size() {
            return fieldGroups.size();
        }
        
        public String toString() {
            // Each group goes on its own line. An empty list renders as "FieldGroupList [", a line
            // separator, then "]".
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("FieldGroupList [");
            for (final IFieldGroup fieldGroup : fieldGroups) {
                stringBuilder.append(MessageFactory.EOL);
                stringBuilder.append(fieldGroup.toString());
            }
            stringBuilder.append(MessageFactory.EOL).append("]");
            return stringBuilder.toString();
        }
    }

    /**
     * Holds at most one field per name, keyed in a HashMap, so iteration order is not insertion
     * order.
     */
    public static final class SimplifiedIFieldGroup implements IFieldGroup, Serializable {

        private static final long serialVersionUID = 1L;
        
        private final Map<String, IField> mValues = new HashMap<String, IField>();
        /**
         * Transient and shared per instance like the list cursor. Adding a new key during a
         * traversal makes the next HashMap iterator step throw ConcurrentModificationException.
         */
        private transient Iterator<Map.Entry<String, IField>> mIterator = null;

        @Override
        public void setValue(String msgField, byte[] value) {
            // An existing field keeps its identity and only its value changes. A new name gets a
            // fresh field whose key and name are both msgField.
            if (mValues.containsKey(msgField)) {
                IField field = mValues.get(msgField);
                field.setValueBytes(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValueBytes(value);
                mValues.put(msgField, nf);
            }
        }
        
        @Override
        public void setValue(String msgField, double value) {
            // Same update-or-create pattern for each value kind; the stored value's class then
            // decides the field's data type.
            if (mValues.containsKey(msgField)) {
                IField field = mValues.get(msgField);
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mValues.put(msgField, nf);
            }
        }
        
        @Override
        public void setValue(String msgField, IFieldGroupList value) {
            if (mValues.containsKey(msgField)) {
                IField field = mValues.get(msgField);
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mValues.put(msgField, nf);
            }
        }
        
        @Override
        public void setValue(String msgField, int value) {
            if (mValues.containsKey(msgField)) {
                IField field = mValues.get(msgField);
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mValues.put(msgField, nf);
            }
        }
        
        @Override
        public void setValue(String msgField, long value) {
            if (mValues.containsKey(msgField)) {
                IField field = mValues.get(msgField);
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mValues.put(msgField, nf);
            }
        }
        
        @Override
        public void setValue(String msgField, String value) {
            if (mValues.containsKey(msgField)) {
                IField field = mValues.get(msgField);
                field.setValue(value);
            } else {
                SimplifiedIField nf = new SimplifiedIField();
                nf.setName(msgField);
                nf.setValue(value);
                mValues.put(msgField, nf);
            }
        }
        
        private SimplifiedIFieldGroup() {
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Equal when both maps hold equal fields under equal keys; cursor state is ignored.
            if (SimplifiedIFieldGroup.class != obj.getClass()) {
                return false;
            }
            
            final SimplifiedIFieldGroup other = (SimplifiedIFieldGroup) obj;
            
            if (mValues == null){
                if( other.mValues != null ) return false;
            } else if(!mValues.equals(other.mValues)) return false;
            
            return true;
        }
        
        @Override
        public IField getField(String msgField) {
            // Returns null when no field has that name.
            return mValues.get(msgField);
        }
        
        @Override
        public List getFields() {
            // Returns a new list of the stored field objects in hash map order.
            return new ArrayList<IField>(mValues.values());
        }
        
        /**
         * Yields values only, so the key a field was stored under is not returned with it.
         */
        @Override
        public IField getFirst() {
            mIterator = mValues.entrySet().iterator();
            if (mIterator.hasNext()) {
                return mIterator.next().getValue();
            }
            return null;
        }
        
        @Override
        public IField getNext() {
            if ((mIterator != null) && mIterator.hasNext()) {
                return mIterator.next().getValue();
            }
            return null;
        }
        
        @Override
        public byte[] getValueBytes(String msgField) {
            // A missing field yields an empty array here, zero for numbers, and null for lists and
            // strings.
            final IField field = getField(msgField);
            return (field == null ? new byte[0] : field.getValueBytes());
        }

        @Override
        public double getValueDouble(String msgField) {
            final IField field = getField(msgField);
            return (field == null ? 0d : field.getValueDouble());
        }
        
        @Override
        public int getValueInt(String msgField) {
            final IField field = getField(msgField);
            return (field == null ? 0 : field.getValueInt());
        }
        
        @Override
        public IFieldGroupList getValueList(String msgField) {
            final IField field = getField(msgField);
            return (field == null ? null : field.getValueList());
        }
        
        @Override
        public long getValueLong(String msgField) {
            final IField field = getField(msgField);
            return (field == null ? 0L : field.getValueLong());
        }
        
        @Override
        public String getValueString(String msgField) {
            final IField field = getField(msgField);
            return (field != null ? field.getValueString() : null);
        }
        
        @Override
        public int hashCode() {
            return (mValues != null ? mValues.hashCode() : 0);
        }
        
        @Override
        public void putField(IField field) {
            // The key is the field's name at the time of the call. Renaming the field later leaves
            // it filed under the old key, so getField with the new name will not find it.
            mValues.put(field.getName(), field);
        }
        
        /**
         * Lists each field's own text on its own line, in map order.
         */
        public String toString() {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("FieldGroup [");
            for (final Map.Entry<String, IField> entry : mValues.entrySet()) {
                stringBuilder.append(MessageFactory.EOL);
                stringBuilder.append(entry.getValue().toString());
            }
            stringBuilder.append(MessageFactory.EOL).append("]");
            return stringBuilder.toString();
        }
    }
    
    /**
     * A named holder for one value. Its data type is never stored; it is worked out from the
     * value's runtime class.
     */
    public static final class SimplifiedIField implements IField, Serializable {
        private static final long serialVersionUID = 1L;

        protected String mName;
        /**
         * The setters store only Integer, Long, Double, String, byte[], a
         * SimplifiedIFieldGroupList or null.
         */
        protected Object mValue;

        @Override
        public void setValue(double value) {
            // Boxed as Double, so equality follows Double.equals: NaN equals NaN, but 0.0 and -0.0
            // differ.
            mValue = new Double(value);
        }
        
        @Override
        public void setValue(IFieldGroupList value) {
            // other list types are copied into a SimplifiedIFieldGroupList
            if (value instanceof SimplifiedIFieldGroupList) {
                // Kept by reference, so the list is shared with the caller.
                mValue = value;
            } else {
                // Any other list implementation is copied one group and one field at a time.
                // Nested list values go through set and therefore through this method again.
                final SimplifiedIFieldGroupList listCopy = new SimplifiedIFieldGroupList();

                for (final IFieldGroup group : (List<IFieldGroup>) value.getFields()) {
                    final SimplifiedIFieldGroup groupCopy = new SimplifiedIFieldGroup();

                    for (final IField field : (List<IField>) group.getFields()) {
                        final SimplifiedIField fieldCopy = new SimplifiedIField();
                        fieldCopy.set(field);
                        groupCopy.putField(fieldCopy);
                    }

                    listCopy.put(groupCopy);
                }
                mValue = listCopy;
            }
        }

    	@Override
        public void setValue(int value) {
            // Autoboxed to Integer, so getDatatype reports INT.
            mValue = value;
        }

    	@Override
        public void setValue(long value) {
            mValue = value;
        }
        
    	@Override
        public void setValue(String value) {
            mValue = value;
        }
        
        private SimplifiedIField() {
        }
        
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            
            if (o == null) {
                return false;
            }
            if (SimplifiedIField.class != o.getClass()) {
                return false;
            }
            
            // Compares name, then value. Byte arrays are compared by content. Other values use
            // equals, so Integer 5 and Long 5 are not equal.
            final SimplifiedIField field = (SimplifiedIField) o;
            
            if (mName == null){
                if( field.mName != null ) return false;
            } else if(!mName.equals(field.mName)) return false;
            
            if (mValue == null){
                if( field.mValue != null ) 
                    return false;
            }
            else 
            {
                if( getDatatype() == DATATYPE_BYTES)
                    return field.mValue instanceof byte[] && Arrays.equals((byte[]) mValue, (byte[])field.mValue);
                else
                	return mValue.equals(field.mValue);
            }
            
            return true;
        }
        
        /**
         * Exact class checks, except lists: there any IFieldGroupList implementation counts. A
         * null value gives DATATYPE_NONE.
         */
        public DataType getDatatype() {
            if( mValue != null){
                if (Integer.class.equals(mValue.getClass())) {
                    return DATATYPE_INT;
                } else if (String.class.equals(mValue.getClass())) {
                    return DATATYPE_STRING;
                } else if (IFieldGroupList.class.isAssignableFrom(mValue.getClass())) {
                    return DATATYPE_LIST;
                } else if (Double.class.equals(mValue.getClass())) {
                    return DATATYPE_DOUBLE;
                } else if (Long.class.equals(mValue.getClass())) {
                    return DATATYPE_LONG;
                } else if (byte[].class.equals(mValue.getClass())) {
                    return DATATYPE_BYTES;
                }
            }
            return DATATYPE_NONE;
        }

        public String getName() {
            return mName;
        }

        @Override
        public byte[] getValueBytes() {
            // Null gives an empty array. A stored array comes back as a copy, so callers cannot
            // change the field through it. Any other value is the platform-default encoding of its
            // string form; Integer 42 gives the two bytes of "42".
            if (mValue == null) {
                return new byte[0];
            } else if (byte[].class.equals(mValue.getClass())) {
                byte target[] = new byte[((byte[])mValue).length];
                System.arraycopy(mValue, 0, target, 0, target.length);
                return target;
            } else {
                return mValue.toString().getBytes();
            }
        }
        
        @Override
        public double getValueDouble() {
            // Parses the string form, and any failure, including a null value, gives 0. Integer 7
            // gives 7.0.
            double value = 0d;
            try {
                value = Double.parseDouble(getValueString());
            } catch (final Exception exception) {
            }
            return value;
        }
        
        @Override
        public int getValueInt() {
            // Also goes through the string form, so Double 2.5 ("2.5") and Long 5000000000 both
            // fail to parse and give 0.
            int value = 0;
            try {
                value = Integer.parseInt(getValueString());
            } catch (final Exception exception) {
            }
            return value;
        }
        
        @Override
        public IFieldGroupList getValueList() {
            // Only a stored SimplifiedIFieldGroupList is returned; a string or any other value
            // gives null.
            if ((mValue != null) && SimplifiedIFieldGroupList.class.equals(mValue.getClass())) {
                return (SimplifiedIFieldGroupList) mValue;
            } else {
                return null;
            }
        }
        
        @Override
        public long getValueLong() {
            long value = 0;
            try {
                value = Long.parseLong(getValueString());
            } catch (final Exception exception) {
            }
            return value;
        }
        
        @Override
        public String getValueString() {
            // Uses toString, so a byte[] value gives the array's identity text, not its contents.
            return (mValue != null ? mValue.toString() : null);
        }
        
        @Override
        public int hashCode() {
            final int multiplier = 31;
            // Name hash times 31 plus the value hash, with arrays hashed by content, which keeps
            // this consistent with equals.
            int result = (mName != null ? mName.hashCode() : 0) * multiplier;
            result += (mValue instanceof byte[] ? Arrays.hashCode((byte[]) mValue) : mValue != null ? mValue.hashCode() : 0);
            return result;
        }
        
        @Override
        public boolean isNullValue() {
            return (mValue == null);
        }
        
        @Override
        public void set(IField field) {
            mName = field.getName();
            if (DATATYPE_INT.equals(field.getDatatype())) {
                setValue(field.getValueInt());
            } else if (DATATYPE_STRING.equals(field.getDatatype())) {
                setValue(field.getValueString());
            } else if (DATATYPE_LIST.equals(field.getDatatype())) {
                setValue(field.getValueList());
            } else if (DATATYPE_DOUBLE.equals(field.getDatatype())) {
                setValue(field.getValueDouble());
            } else if (DATATYPE_LONG.equals(field.getDatatype())) {
                setValue(field.getValueLong());
            } else if (DATATYPE_BYTES.equals(field.getDatatype())) {
                setValueBytes(field.getValueBytes());
            } else {
                mValue = null;
            }
        }
        
        @Override
        public void setName(String name) {
            mName = name;
        }
        
        @Override
        public void setValueBytes(byte[] value) {
            // The array is kept without copying, so later writes to it by the caller show in this
            // field.
            mValue = value;
        }
        
        public String toString() {
            // Renders as "Field [name] [value]"; a field named SID holding s1 gives "Field [SID]
            // [s1]", and a missing name or value prints as null.
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Field [");
            stringBuilder.append(mName == null ? "null" : mName);
            stringBuilder.append("]");
            stringBuilder.append(" [");
            stringBuilder.append(mValue != null ? mValue.toString() : "null");
            stringBuilder.append("]");
            return stringBuilder.toString();
        }
    }
}
