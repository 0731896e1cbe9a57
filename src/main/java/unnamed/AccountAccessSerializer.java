/*
 * Encodes and decodes AccountRights objects on the binary bus. Writing emits field 1 as a nested
 * account object and field 2 as a single byte holding the access level. Reading creates an empty
 * AccountRights, and readField passes each incoming field to readBodyField, which fills it by id.
 * finishObject calls the onRead hook, which does nothing here.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Account;
import cfh.trading.commons.model.UserAccountAccess;

/**
 * Binary codec for AccountRights. Field 1 holds the account object and field 2 holds the access as
 * a single byte.
 */
public class AccountAccessSerializer extends BinaryObjectReader {
    /**
     * A single shared instance; the class declares no fields of its own, so callers can reuse it.
     */
    public static final AccountAccessSerializer INSTANCE = new AccountAccessSerializer();

    @Override
    public void write(BusWriter w, Object v) throws BusBufferException {
        writeBody(w, (AccountRights) v);
    }

    @Override
    public int sizeOf() {
        return 37;
    }

    @Override
    public void finishObject(Object o) {
        onRead((AccountRights) o);
    }

    @Override
    public void readField(BinaryBusReader reader, Object o, byte fieldType, int id, int size) throws BusBufferException {
        readBodyField(reader, (AccountRights) o, fieldType, id, size);
    }

    @Override
    public AccountRights createObject(int flags) {
        return new AccountRights();
    }

    public void onRead(AccountRights res) {
    }

    public void readBodyField(BinaryBusReader r, AccountRights res, byte type, int id, int len) throws BusBufferException {
        // Any id other than 1 or 2 is skipped using its field type, so unrecognised fields do not
        // stop the rest of the object from being read.
        if (id == 1) {
            res.setAccount((Account) r.readObject(AccountTypes.ACCOUNT));
        } else if (id != 2) {
            skipField(r, type);
        } else {
            res.setAccess(UserAccountAccess.Access.fromValue(r.readByte()));
        }
    }

    public void writeBody(BusWriter w, AccountRights v) throws BusBufferException {
        // Header type 9 is the object type that readObjectOfLength expects, and type 1 below
        // carries one byte; ids 1 and 2 must match the branches in readBodyField.
        w.writeFieldHeader((byte) 9, 1);
        w.writeObject(v.getAccount(), AccountTypes.ACCOUNT);
        w.writeFieldHeader((byte) 1, 2);
        // getAccess must not be null here, or this call throws NullPointerException.
        w.writeByte(v.getAccess().getValue());
    }
}
