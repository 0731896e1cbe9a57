/*
 * Binary codec for StringMessage, which carries one String as field token 1. writeFields emits a
 * header with type byte 8 and token 1, then the string. readFieldValue sets the value for token 1
 * and skips any other token, so unknown fields are passed over. INSTANCE is a shared singleton.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class VgCodec extends BinaryObjectReader
{
public static final VgCodec INSTANCE = new VgCodec();

@Override
public void write(BusWriter it, Object value)
{
writeFields(it, (StringMessage)value);
}

@Override
public int sizeOf()
{
return 53;
}

@Override
public void finishObject(Object value)
{
writeEmpty((StringMessage)value);
}

@Override
public void readField(BinaryBusReader it, Object obj, byte seq, int tok, int delta) throws BusBufferException
{
readFieldValue(it, (StringMessage)obj, seq, tok, delta);
}

/**
 * StringMessage has nothing to finish, so finishObject does nothing.
 */
public void writeEmpty(StringMessage obj)
{
}

public void readFieldValue(BinaryBusReader it, StringMessage obj, byte seq, int tok, int delta) throws BusBufferException
{
switch (tok)
{

case 1: // setValue: String

obj.setValue(it.readString());
break;

default:

skipField(it, seq);
break;
}
}

@Override
public StringMessage createObject(int length)
{
return new StringMessage();
}

public void writeFields(BusWriter it, StringMessage obj)
{
it.writeFieldHeader((byte) 8, 1); // String

it.writeString(obj.getValue());
}
}
