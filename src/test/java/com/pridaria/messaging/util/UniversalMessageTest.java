/*
 * Checks the messages and fields of UniversalMessageFactory. The tests cover a Java object-stream
 * round trip with every value type, how a text value answers the numeric getters, a null value,
 * and many threads walking one field group with getFirst and getNext at the same time.
 */
package com.pridaria.messaging.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Messages of the universal message factory: field types, value rules and the externalized form. */
public class UniversalMessageTest {

    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own factory.
     */
    private final UniversalMessageFactory factory = new UniversalMessageFactory();

    @Test
    public void externalizedMessageReadsBackWithEveryFieldType() throws Exception {
        // Both the session id and the message type must survive the round trip.
        IMessage message = factory.createMessage("SID-7", "U54");
        message.setValue("1", "text");
        message.setValue("2", 42);
        // The value is larger than an int can hold, so truncation to an int would show up.
        message.setValue("3", 9000000000L);
        message.setValue("4", 1.25);
        message.setValue("5", new byte[] {1, 2, 3});
        IFieldGroupList params = factory.createFieldGroupList();
        IFieldGroup param = factory.createFieldGroup();
        param.setValue("9017", "QID");
        param.setValue("9018", "q-1");
        params.put(param);
        // A list of field groups stored as a field value is also written and read back.
        message.setValue("9016", params);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(message);
        // Closing flushes the object stream before its bytes are read.
        out.close();
        IMessage back = (IMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("U54", back.getMsgType());
        assertEquals("SID-7", back.getSessionID());
        assertEquals("text", back.getValueString("1"));
        assertEquals(42, back.getValueInt("2"));
        assertEquals(9000000000L, back.getValueLong("3"));
        assertEquals(1.25, back.getValueDouble("4"), 0);
        assertArrayEquals(new byte[] {1, 2, 3}, back.getValueBytes("5"));
        IFieldGroup backParam = (IFieldGroup) back.getValueList("9016").getFields().get(0);
        assertEquals("q-1", backParam.getValueString("9018"));
        // The list field keeps its LIST datatype after reading, and that datatype is a shared
        // constant.
        assertSame(IField.DATATYPE_LIST, back.getField("9016").getDatatype());
    }

    @Test
    public void textIsParsedByTheNumericGettersButIntsRejectADecimalPoint() {
        // The field is built from text, so it stays STRING-typed; the numeric getters parse that
        // text.
        UniversalField field = new UniversalField("44", "2.5");
        assertEquals(2.5, field.getValueDouble(), 0);
        // "2.5" is not an integer, so the int and long getters give 0 rather than throwing.
        assertEquals(0, field.getValueInt());
        assertEquals(0, field.getValueLong());
        assertEquals(IField.DATATYPE_STRING, field.getDatatype());
        // A text field has no list value.
        assertNull(field.getValueList());
    }

    @Test
    public void aNullValueLeavesTheFieldUntyped() {
        // The cast selects the String constructor for the null.
        UniversalField field = new UniversalField("58", (String) null);
        assertSame(IField.DATATYPE_NONE, field.getDatatype());
        assertEquals(true, field.isNullValue());
        assertNull(field.getValueString());
    }

    /**
     * The group has five fields. Sixteen threads each walk it 2,000 times with getFirst and
     * getNext, and any walk that does not count exactly five fields is recorded as wrong.
     */
    @Test
    public void threadsIteratingOneGroupEachSeeEveryField() throws Exception {
        final IFieldGroup group = factory.createFieldGroup();
        for (int i = 0; i < 5; i++) {
            group.setValue("f" + i, i);
        }
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[16];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int round = 0; round < 2000; round++) {
                    int count = 0;
                    // The limit of 10 makes a walk that keeps returning fields stop, and such a
                    // walk is then counted as wrong.
                    for (IField f = group.getFirst(); f != null && count < 10; f = group.getNext()) {
                        count++;
                    }
                    if (count != 5) {
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // Every thread must finish before the count is read, or rounds still running would be
            // missed.
            thread.join();
        }
        assertEquals(0, wrong.get());
    }
}
