/*
 * Converts an Account to and from numbered binary fields through the BinaryObjectReader hooks.
 * createObject supplies an empty Account, readField fills it one field at a time by field number,
 * and finishObject adds nothing afterwards. write emits each field as a header of type byte and
 * field number, followed by the value. One shared instance is exposed as ACCOUNT.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Account;
import cfh.trading.commons.model.AccountType;

import java.math.BigDecimal;

/**
 * Binary codec of a trading account (ACCOUNT), the account block of an AccountRights. Fields: 1 id,
 * 2 name, 3 account number, 4 account type id, 5 type, 6 balance, 7 currency, 8 active, 9 price
 * group, 10 commission group, 11 security deposit, 12 trading rights, 13 b-book, 14 counterpart,
 * 15 credit limit. Optional values are left out when null, and unknown fields are skipped.
 */
public class AccountTypes extends BinaryObjectReader<Account> {
    public static final AccountTypes ACCOUNT = new AccountTypes();

    @Override
    public int sizeOf() {
        return 27;
    }

    @Override
    public Account createObject(int count) {
        // The count argument is ignored. Each call returns a blank Account, and readField fills it
        // in later.
        return new Account();
    }

    @Override
    public void finishObject(Account account) {
    }

    @Override
    public void readField(BinaryBusReader reader, Account account, byte type, int field, int count) throws BusBufferException {
        // Known fields are read with a fixed reader method chosen by field number, whatever type
        // byte the header carries. The type byte matters only when skipping an unknown field.
        switch (field) {
            case 1: account.id = reader.readInt(); break;
            case 2: account.name = reader.readString(); break;
            case 3: account.accountNumber = reader.readString(); break;
            // The int is looked up in the AccountType id map, so an id with no entry leaves
            // accountType null.
            case 4: account.accountType = (AccountType) AccountType.getIdMap().get(reader.readInt()); break;
            case 5: account.setType(reader.readInt()); break;
            // BigDecimal.valueOf goes through the double's shortest decimal string, so a wire
            // value of 0.1 becomes exactly 0.1 rather than its long binary expansion.
            case 6: account.setBalance(BigDecimal.valueOf(reader.readDouble())); break;
            case 7: account.setCurrencyCode(reader.readString()); break;
            case 8: account.active = reader.readBoolean(); break;
            case 9: account.priceGroupId = reader.readInt(); break;
            case 10: account.commissionGroupId = reader.readInt(); break;
            case 11: account.setSecurityDeposit(BigDecimal.valueOf(reader.readDouble())); break;
            case 12: account.setTradingRights(Account.AccountTradingRights.fromValue(reader.readInt())); break;
            case 13: account.setBBook(reader.readBoolean()); break;
            case 14: account.counterpartId = reader.readInt(); break;
            case 15: account.creditLimit = BigDecimal.valueOf(reader.readDouble()); break;
            // An unknown field, such as 16, is skipped according to its type byte so that the
            // following fields stay aligned.
            default: skipField(reader, type);
        }
    }

    @Override
    public void write(BusWriter writer, Account account) {
        // In this method, byte 5 always precedes an int, 8 a string, 6 a double and 0 a boolean.
        // Fields 1, 5, 8, 9, 13 and 14 are always written, and the rest only when they are
        // non-null.
        writer.writeFieldHeader((byte) 5, 1);
        writer.writeInt(account.getId());
        if (account.name != null) {
            writer.writeFieldHeader((byte) 8, 2);
            writer.writeString(account.name);
        }
        if (account.getAccountNumber() != null) {
            writer.writeFieldHeader((byte) 8, 3);
            writer.writeString(account.getAccountNumber());
        }
        if (account.getAccountType() != null) {
            writer.writeFieldHeader((byte) 5, 4);
            writer.writeInt(account.getAccountType().getAccountTypeID());
        }
        writer.writeFieldHeader((byte) 5, 5);
        writer.writeInt(account.getType());
        if (account.getBalance() != null) {
            writer.writeFieldHeader((byte) 6, 6);
            // Converting to double can lose digits beyond double precision, so a very long balance
            // does not survive a round trip exactly.
            writer.writeDouble(account.getBalance().doubleValue());
        }
        if (account.getCurrencyCode() != null) {
            writer.writeFieldHeader((byte) 8, 7);
            writer.writeString(account.getCurrencyCode());
        }
        writer.writeFieldHeader((byte) 0, 8);
        writer.writeBoolean(account.active);
        writer.writeFieldHeader((byte) 5, 9);
        writer.writeInt(account.getPriceGroupId());
        // commissionGroupId is compared with null, so it is a boxed value that writeInt unboxes.
        if (account.commissionGroupId != null) {
            writer.writeFieldHeader((byte) 5, 10);
            writer.writeInt(account.commissionGroupId);
        }
        if (account.getSecurityDeposit() != null) {
            writer.writeFieldHeader((byte) 6, 11);
            writer.writeDouble(account.getSecurityDeposit().doubleValue());
        }
        if (account.getTradingRights() != null) {
            writer.writeFieldHeader((byte) 5, 12);
            writer.writeInt(account.getTradingRights().getValue());
        }
        writer.writeFieldHeader((byte) 0, 13);
        writer.writeBoolean(account.isBBook());
        writer.writeFieldHeader((byte) 5, 14);
        writer.writeInt(account.getCounterpartId());
        if (account.getCreditLimit() != null) {
            writer.writeFieldHeader((byte) 6, 15);
            writer.writeDouble(account.getCreditLimit().doubleValue());
        }
    }
}
