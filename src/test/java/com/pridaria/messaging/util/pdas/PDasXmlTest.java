/*
 * Writes one PDAS message as an XML batch into a PStream by calling batchHead, serializeMessage
 * and batchTail in that order. It then reads the batch back with fromXml and checks each field's
 * value and type, including a nested group list. A second test shows that fromXml refuses a batch
 * whose format name differs from the one it is asked for.
 */
package com.pridaria.messaging.util.pdas;

import static org.junit.Assert.assertEquals;

import com.pridaria.GenericException;
import com.pridaria.messaging.IField;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;

import java.util.Vector;

import org.junit.Test;

/** The XML batch form of the PDAS transport: messages written by PDasMessageFactory and read by PXmlParser. */
public class PDasXmlTest {

    /**
     * PDasMessageFactory is used as a single shared instance.
     */
    private final PDasMessageFactory factory = PDasMessageFactory.getInstance();

    @Test
    public void batchOfMessagesReadsBackWithTypedFieldsAndGroups() throws Exception {
        IMessage message = factory.createMessage("U55");
        // The text contains "<" and "&", which XML must escape; it has to come back unchanged.
        message.setValue("58", "a < b & c");
        message.setValue("9025", 3);
        // This value is beyond the int range, so it must be kept as a long.
        message.setValue("9041", 12345678901L);
        message.setValue("44", 1.5);
        IFieldGroupList params = factory.createFieldGroupList();
        IFieldGroup param = factory.createFieldGroup();
        param.setValue("9017", "QID");
        param.setValue("9018", "q-9");
        params.put(param);
        message.setValue("9016", params);

        PStream stream = new PStream();
        // The format name written in the batch head is checked later against the name passed to
        // fromXml.
        PDasMessageFactory.batchHead(stream, 1, "pdas");
        PDasMessageFactory.serializeMessage(message, stream);
        PDasMessageFactory.batchTail(stream);

        // fromXml returns a raw Vector whose items are IMessage objects.
        Vector messages = PDasMessageFactory.fromXml(stream, "pdas");
        assertEquals(1, messages.size());
        IMessage back = (IMessage) messages.get(0);
        assertEquals("U55", back.getMsgType());
        assertEquals("a < b & c", back.getValueString("58"));
        // The field comes back INT-typed, not just as text.
        assertEquals(IField.DATATYPE_INT, back.getField("9025").getDatatype());
        assertEquals(3, back.getValueInt("9025"));
        assertEquals(12345678901L, back.getValueLong("9041"));
        assertEquals(1.5, back.getValueDouble("44"), 0);
        IFieldGroup backParam = (IFieldGroup) back.getValueList("9016").getFields().get(0);
        assertEquals("q-9", backParam.getValueString("9018"));
    }

    @Test(expected = GenericException.class)
    public void batchOfAnotherFormatIsRefused() throws Exception {
        PStream stream = new PStream();
        // The batch is written as "other" but read as "pdas", which makes fromXml throw.
        PDasMessageFactory.batchHead(stream, 1, "other");
        PDasMessageFactory.serializeMessage(factory.createMessage("U55"), stream);
        PDasMessageFactory.batchTail(stream);
        PDasMessageFactory.fromXml(stream, "pdas");
    }
}
