/*
 * Writes a UniversalFieldGroupList to a Java object stream and reads it back. The list holds a
 * group made by the multicast MessageFactory rather than by the universal factory, so the test
 * shows that its externalized form carries a group from another factory.
 */
package com.pridaria.messaging.util;

import static org.junit.Assert.assertEquals;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.util.multicast.MessageFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** The externalized form of a list of field groups. */
public class UniversalFieldGroupListTest {

    @Test
    public void groupOfAnotherFactoryIsWrittenAndReadBack() throws Exception {
        // The group comes from a different factory than the list that holds it.
        IFieldGroup group = MessageFactory.getInstance().createFieldGroup();
        group.setValue("9018", "q-1");
        UniversalFieldGroupList list = new UniversalFieldGroupList();
        list.put(group);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(list);
        // Closing the stream flushes it, so the byte array holds the whole object before it is
        // read.
        out.close();
        UniversalFieldGroupList back = (UniversalFieldGroupList)
                new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(1, back.size());
        // getFirst returns the first group, whose value must survive the round trip.
        assertEquals("q-1", back.getFirst().getValueString("9018"));
    }
}
